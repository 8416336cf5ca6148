// Stand-in for iFlytek speech: the wake-word engine. There is no microphone engine here, so it
// wakes only when a test calls hear(); the hit comes back as
// {"sst":"wakeup","id":0,"score":100,"bos":0,"eos":0,"keyword":"..."}.
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceWakeuper extends SpeechEngine {

    private static VoiceWakeuper wakeuper;
    private WakeuperListener listener;

    private VoiceWakeuper() {
    }

    public static synchronized VoiceWakeuper createWakeuper(Context context, InitListener listener) {
        if (wakeuper == null) wakeuper = new VoiceWakeuper();
        reportInit(listener);
        return wakeuper;
    }

    /** The engine made by createWakeuper, or null once destroyed. */
    public static synchronized VoiceWakeuper getWakeuper() {
        return wakeuper;
    }

    public int startListening(WakeuperListener listener) {
        this.listener = listener;
        return 0;
    }

    public boolean isListening() {
        return listener != null;
    }

    public void stopListening() {
        listener = null;
    }

    public boolean destroy() {
        listener = null;
        synchronized (VoiceWakeuper.class) {
            if (wakeuper == this) wakeuper = null;
        }
        return true;
    }

    /**
     * For tests: the listening engine hears the wake word. The hit is reported on the main
     * thread; listening goes on only when "keep_alive" is "1". Returns false when not listening.
     */
    public static boolean hear(String keyword) {
        final VoiceWakeuper engine = getWakeuper();
        final WakeuperListener listener = engine == null ? null : engine.listener;
        if (listener == null) return false;
        if (!"1".equals(engine.getParameter("keep_alive"))) engine.listener = null;
        final WakeuperResult result;
        try {
            result = new WakeuperResult(new JSONObject().put("sst", "wakeup").put("id", 0).put("score", 100)
                    .put("bos", 0).put("eos", 0).put("keyword", keyword).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        onMain(() -> {
            listener.onBeginOfSpeech();
            listener.onResult(result);
        });
        return true;
    }
}
