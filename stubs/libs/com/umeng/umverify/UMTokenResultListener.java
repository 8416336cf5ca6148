// Stand-in for UMeng one-key login: the answer to a token request (a JSON text with code, msg and token).
package com.umeng.umverify;

public interface UMTokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
