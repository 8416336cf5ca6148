// Stand-in for OkGo: a POST whose parameters go into a form body, or a multipart body.
package com.lzy.okgo.request;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.base.Request;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {

    private boolean isMultipart = false;

    public PostRequest(String url) {
        super(url);
    }

    /** true sends multipart/form-data instead of application/x-www-form-urlencoded. */
    public PostRequest<T> isMultipart(boolean isMultipart) {
        this.isMultipart = isMultipart;
        return this;
    }

    @Override
    protected okhttp3.Request buildRequest(HttpParams allParams, Headers allHeaders) {
        RequestBody body;
        if (isMultipart) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            addAll(allParams, multipart::addFormDataPart);
            // An empty multipart body is not allowed; it becomes an empty form.
            body = allParams.urlParamsMap.isEmpty() ? new FormBody.Builder().build() : multipart.build();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            addAll(allParams, form::add);
            body = form.build();
        }
        return new okhttp3.Request.Builder().url(url).headers(allHeaders).post(body).build();
    }
}
