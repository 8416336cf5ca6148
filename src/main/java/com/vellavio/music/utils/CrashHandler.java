/*
 * Records uncaught exceptions. init() makes this handler the process default while keeping the
 * previous one. Each crash is logged, then appended with a timestamp and thread name to crash.log
 * in the app files directory, then passed on to the previous handler.
 */
package com.vellavio.music.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 未捕获异常：把堆栈写到应用文件目录的 crash.log，再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    public void init(Context context) {
        mContext = context.getApplicationContext();
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("CrashHandler", "uncaught exception in " + thread.getName(), ex);
        // Append mode keeps earlier crashes. Write errors are swallowed so the crash still reaches
        // the previous handler.
        try (PrintWriter pw = new PrintWriter(new FileWriter(new File(mContext.getFilesDir(), "crash.log"), true))) {
            pw.println(System.currentTimeMillis() + " " + thread.getName());
            ex.printStackTrace(pw);
        } catch (Exception ignored) {
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
