package com.vellavio.music.testing

import okhttp3.internal.tls.OkHostnameVerifier
import java.io.File
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection

/**
 * Starts the backend stand-in (stubs/server/run.sh) once per test JVM, unless one already listens on 443.
 * The JVM reaches it through stubs/hosts and trusts its certificate (surefire's argLine in pom.xml).
 * Its output goes to target/stub-server/server.log.
 */
object StubServer {
    @JvmStatic
    fun ensureRunning() {
        // Android's default hostname check (which the app's OkGo client uses) matches the certificate's names, as
        // OkHttp's does; the JVM's default refuses every name.
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier)
        synchronized(System::class.java) {
            if (listening()) return
            val root = File(System.getProperty("basedir") ?: ".").absoluteFile
            val log = File(root, "target/stub-server/server.log").apply { parentFile.mkdirs() }
            val process = ProcessBuilder("bash", "stubs/server/run.sh").directory(root).redirectErrorStream(true).start()
            Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
            val ready = CountDownLatch(1)
            Thread {
                log.printWriter().use { out ->
                    process.inputStream.bufferedReader().forEachLine { line ->
                        out.println(line)
                        out.flush()
                        if (line.startsWith("stub server ready")) ready.countDown()
                    }
                }
            }.apply { isDaemon = true }.start()
            check(ready.await(120, TimeUnit.SECONDS)) { "stub server did not start; see $log" }
        }
    }

    private fun listening(): Boolean = try {
        Socket().use { it.connect(InetSocketAddress("127.0.0.1", 443), 500) }
        true
    } catch (e: Exception) {
        false
    }
}
