// Stand-in for iFlytek speech: the dictation engine. There is no speech service here, so it
// hears nothing unless a test hands it words through hear(); those come back in the engine's
// JSON result shape: {"sn":1,"ls":true,"ws":[{"cw":[{"w":"...","sc":0}]}]}.
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer extends SpeechEngine {

    private static SpeechRecognizer recognizer;
    private RecognizerListener listener;
    private int sentence;

    private SpeechRecognizer() {
    }

    public static synchronized SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        if (recognizer == null) recognizer = new SpeechRecognizer();
        reportInit(listener);
        return recognizer;
    }

    public static synchronized SpeechRecognizer getRecognizer() {
        return recognizer;
    }

    /** Opens a session; 0 means started. */
    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        return 0;
    }

    public boolean isListening() {
        return listener != null;
    }

    public void stopListening() {
        listener = null;
    }

    public void cancel() {
        listener = null;
    }

    public boolean destroy() {
        listener = null;
        synchronized (SpeechRecognizer.class) {
            if (recognizer == this) recognizer = null;
        }
        return true;
    }

    /**
     * For tests: the open session hears these words. It reports begin and end of speech and the
     * final result, on the main thread, and closes. Returns false when no session was open.
     */
    public static boolean hear(final String words) {
        final SpeechRecognizer engine = getRecognizer();
        final RecognizerListener listener = engine == null ? null : engine.listener;
        if (listener == null) return false;
        engine.listener = null;
        final RecognizerResult result = new RecognizerResult(engine.resultJson(words));
        onMain(() -> {
            listener.onBeginOfSpeech();
            listener.onEndOfSpeech();
            listener.onResult(result, true);
        });
        return true;
    }

    private String resultJson(String words) {
        try {
            JSONObject candidate = new JSONObject().put("w", words).put("sc", 0);
            JSONArray ws = new JSONArray().put(new JSONObject().put("bg", 0).put("cw", new JSONArray().put(candidate)));
            return new JSONObject().put("sn", ++sentence).put("ls", true).put("bg", 0).put("ed", 0)
                    .put("ws", ws).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
