// Stand-in for OkGo: a GET whose parameters go into the query string.
package com.lzy.okgo.request;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.base.Request;

import okhttp3.Headers;
import okhttp3.HttpUrl;

public class GetRequest<T> extends Request<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request buildRequest(HttpParams allParams, Headers allHeaders) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        addAll(allParams, builder::addQueryParameter);
        return new okhttp3.Request.Builder().url(builder.build()).headers(allHeaders).get().build();
    }
}
