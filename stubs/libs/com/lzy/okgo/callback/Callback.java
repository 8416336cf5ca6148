// Stand-in for OkGo: what a request reports, on the main thread: start, success or error, finish.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public interface Callback<T> {

    void onStart(Request<T, ? extends Request> request);

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();

    /** Turns the HTTP answer into T; runs on the network thread. */
    T convertResponse(okhttp3.Response response) throws Throwable;
}
