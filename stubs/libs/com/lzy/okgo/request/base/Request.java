// Stand-in for OkGo: a request being built, then run on OkHttp with the callback on the main thread.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;

/**
 * Holds the url, parameters and headers of one request; the common ones that OkGo was set up with
 * are added when it runs. A failure to reach the server is tried again up to the retry count.
 */
public abstract class Request<T, R extends Request> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final String url;
    protected final HttpParams params = new HttpParams();
    protected final HttpHeaders headers = new HttpHeaders();

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value, boolean... isReplace) {
        params.put(key, value, isReplace.length == 0 || isReplace[0]);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(Map<String, String> map, boolean... isReplace) {
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) params(entry.getKey(), entry.getValue(), isReplace);
        }
        return (R) this;
    }

    /** The OkHttp request for all parameters: the common ones first, then this request's own. */
    protected abstract okhttp3.Request buildRequest(HttpParams allParams, Headers allHeaders);

    public void execute(final Callback<T> callback) {
        OkGo okGo = OkGo.getInstance();
        HttpParams allParams = new HttpParams();
        if (okGo.getCommonParams() != null) allParams.put(okGo.getCommonParams());
        allParams.put(params);
        Headers.Builder allHeaders = new Headers.Builder();
        if (okGo.getCommonHeaders() != null) {
            for (Map.Entry<String, String> e : okGo.getCommonHeaders().headersMap.entrySet()) allHeaders.set(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, String> e : headers.headersMap.entrySet()) allHeaders.set(e.getKey(), e.getValue());

        final okhttp3.Request request;
        try {
            request = buildRequest(allParams, allHeaders.build());
        } catch (IllegalArgumentException e) {
            MAIN.post(() -> {
                callback.onStart(this);
                callback.onError(Response.error(null, -1, e));
                callback.onFinish();
            });
            return;
        }
        MAIN.post(() -> callback.onStart(this));
        enqueue(okGo.getOkHttpClient().newCall(request), callback, okGo.getRetryCount());
    }

    private void enqueue(final Call call, final Callback<T> callback, final int retriesLeft) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // Any IOException is retried here, whereas OkGo retries only socket timeouts.
                if (retriesLeft > 0 && !c.isCanceled()) {
                    enqueue(c.clone(), callback, retriesLeft - 1);
                    return;
                }
                deliver(callback, Response.error(null, -1, e));
            }

            @Override
            public void onResponse(Call c, okhttp3.Response response) {
                Response<T> result;
                try (okhttp3.Response r = response) {
                    T body = callback.convertResponse(r);
                    // Any non-2xx status becomes an error here; OkGo itself treats only 404 and
                    // 5xx as errors and passes other codes to onSuccess.
                    result = r.isSuccessful() ? Response.success(body, r.code())
                            : Response.error(body, r.code(), new IOException("HTTP " + r.code() + " " + r.message()));
                } catch (Throwable t) {
                    result = Response.error(null, response.code(), t);
                }
                deliver(callback, result);
            }
        });
    }

    private void deliver(final Callback<T> callback, final Response<T> result) {
        MAIN.post(() -> {
            if (result.isSuccessful()) {
                callback.onSuccess(result);
            } else {
                callback.onError(result);
            }
            callback.onFinish();
        });
    }

    protected static void addAll(HttpParams params, ParamSink sink) {
        for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
            for (String value : entry.getValue()) sink.add(entry.getKey(), value);
        }
    }

    protected interface ParamSink {
        void add(String key, String value);
    }
}
