// Stand-in for iFlytek speech: what the recognizer and the wake-up engine share: parameters and
// delivery of events on the main thread.
package com.iflytek.cloud;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public abstract class SpeechEngine {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final Map<String, String> parameters = new HashMap<>();

    /** "params" with a null value clears every parameter; any other null value clears that one. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            parameters.clear();
        } else if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    static void onMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            MAIN.post(action);
        }
    }

    static void reportInit(final InitListener listener) {
        if (listener != null) MAIN.post(() -> listener.onInit(0));
    }
}
