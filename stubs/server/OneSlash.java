// Backend stand-in (stubs/server), the TLS engine of the HTTPS front: it hands the JDK server each request as the
// client sent it, except that a request target with a doubled slash ("GET //useragreement.html", as the app opens
// its agreement pages) comes with one slash. The JDK server reads "//page" as an authority with an empty path and
// answers 404 before any handler runs; the page with one slash is the same page.

package stubserver;

import javax.net.ssl.*;
import java.nio.ByteBuffer;
import java.security.SecureRandom;

final class OneSlash extends SSLEngine {
    private final SSLEngine e;

    private OneSlash(SSLEngine e) { this.e = e; }

    /** The server's TLS context, whose engines are OneSlash engines. */
    static SSLContext context(SSLContext real) {
        return new SSLContext(new SSLContextSpi() {
            // engineInit ignores the key managers, trust managers and random source it is given,
            // unlike a JDK provider's SSLContext, which sets itself up from them. Every engine and
            // factory here comes from the context passed to context(), so that context must
            // already be initialised.
            protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom random) {}
            protected SSLSocketFactory engineGetSocketFactory() { return real.getSocketFactory(); }
            protected SSLServerSocketFactory engineGetServerSocketFactory() { return real.getServerSocketFactory(); }
            protected SSLEngine engineCreateSSLEngine() { return new OneSlash(real.createSSLEngine()); }
            protected SSLEngine engineCreateSSLEngine(String host, int port) { return new OneSlash(real.createSSLEngine(host, port)); }
            protected SSLSessionContext engineGetServerSessionContext() { return real.getServerSessionContext(); }
            protected SSLSessionContext engineGetClientSessionContext() { return real.getClientSessionContext(); }
            protected SSLParameters engineGetDefaultSSLParameters() { return real.getDefaultSSLParameters(); }
            protected SSLParameters engineGetSupportedSSLParameters() { return real.getSupportedSSLParameters(); }
        }, real.getProvider(), real.getProtocol()) {};
    }

    /** Decrypts; a request line "METHOD //target" that opens the decrypted bytes loses its extra leading slashes. */
    @Override
    public SSLEngineResult unwrap(ByteBuffer src, ByteBuffer[] dsts, int offset, int length) throws SSLException {
        ByteBuffer dst = dsts[offset];
        int start = dst.position();
        SSLEngineResult r = e.unwrap(src, dsts, offset, length);
        int end = dst.position(), i = start;
        while (i < end && i - start < 8 && dst.get(i) >= 'A' && dst.get(i) <= 'Z') i++;
        if (i == start || i + 2 >= end || dst.get(i) != ' ') return r;
        int slash = i + 1, cut = 0;
        while (slash + cut + 1 < end && dst.get(slash + cut) == '/' && dst.get(slash + cut + 1) == '/') cut++;
        if (cut == 0) return r;
        for (int j = slash + 1; j + cut < end; j++) dst.put(j, dst.get(j + cut));
        dst.position(end - cut);
        // Unlike a plain SSLEngine, the result reports fewer bytes produced than were decrypted
        // when slashes were cut, so that it matches the buffer position set just above.
        return new SSLEngineResult(r.getStatus(), r.getHandshakeStatus(), r.bytesConsumed(), r.bytesProduced() - cut);
    }

    @Override public SSLEngineResult wrap(ByteBuffer[] srcs, int offset, int length, ByteBuffer dst) throws SSLException { return e.wrap(srcs, offset, length, dst); }
    @Override public Runnable getDelegatedTask() { return e.getDelegatedTask(); }
    @Override public void closeInbound() throws SSLException { e.closeInbound(); }
    @Override public boolean isInboundDone() { return e.isInboundDone(); }
    @Override public void closeOutbound() { e.closeOutbound(); }
    @Override public boolean isOutboundDone() { return e.isOutboundDone(); }
    @Override public String[] getSupportedCipherSuites() { return e.getSupportedCipherSuites(); }
    @Override public String[] getEnabledCipherSuites() { return e.getEnabledCipherSuites(); }
    @Override public void setEnabledCipherSuites(String[] suites) { e.setEnabledCipherSuites(suites); }
    @Override public String[] getSupportedProtocols() { return e.getSupportedProtocols(); }
    @Override public String[] getEnabledProtocols() { return e.getEnabledProtocols(); }
    @Override public void setEnabledProtocols(String[] protocols) { e.setEnabledProtocols(protocols); }
    @Override public SSLSession getSession() { return e.getSession(); }
    @Override public SSLSession getHandshakeSession() { return e.getHandshakeSession(); }
    @Override public void beginHandshake() throws SSLException { e.beginHandshake(); }
    @Override public SSLEngineResult.HandshakeStatus getHandshakeStatus() { return e.getHandshakeStatus(); }
    @Override public void setUseClientMode(boolean mode) { e.setUseClientMode(mode); }
    @Override public boolean getUseClientMode() { return e.getUseClientMode(); }
    @Override public void setNeedClientAuth(boolean need) { e.setNeedClientAuth(need); }
    @Override public boolean getNeedClientAuth() { return e.getNeedClientAuth(); }
    @Override public void setWantClientAuth(boolean want) { e.setWantClientAuth(want); }
    @Override public boolean getWantClientAuth() { return e.getWantClientAuth(); }
    @Override public void setEnableSessionCreation(boolean flag) { e.setEnableSessionCreation(flag); }
    @Override public boolean getEnableSessionCreation() { return e.getEnableSessionCreation(); }
    @Override public SSLParameters getSSLParameters() { return e.getSSLParameters(); }
    @Override public void setSSLParameters(SSLParameters params) { e.setSSLParameters(params); }
    @Override public String getApplicationProtocol() { return e.getApplicationProtocol(); }
    @Override public String getHandshakeApplicationProtocol() { return e.getHandshakeApplicationProtocol(); }
}
