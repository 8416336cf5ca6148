// Stand-in for iFlytek speech: one wake-word hit, as JSON text.
package com.iflytek.cloud;

public class WakeuperResult {

    private final String resultString;

    public WakeuperResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
