/*
 * Logs each response's URL and status, then returns a copy with a rebuilt body. Any status other
 * than 200 has its body replaced by BaseResponse JSON that carries that status code, the status
 * message and an empty data string.
 */
package com.vellavio.music.net.util;

import android.util.Log;

import com.vellavio.music.net.BaseResponse;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * <p>
 * 描述：拦截器
 */
public class LogInterceptor implements Interceptor {
    private static final String TAG = "LogInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        MediaType mediaType = response.body().contentType();
        // string() consumes the one-shot body, so a new body must be attached before returning.
        String content = response.body().string();
        //返回的状态码
        int code = response.code();
        //请求是否成功
        boolean successful = response.isSuccessful();
        //返回的状态信息
        String message = response.message();


        // 请求头和响应体可能含有令牌，不写入日志
        Log.e("url:", response.request().url().toString() + "\n----------\n" + " isSuccessful:" + successful + "\n----------\n" + " message:" + message + "\n----------\n" + " code:" + code);

        // A 404, for example, reaches the converter with code 404. Other 2xx codes such as 204
        // also take this branch.
        if (response.code() != 200) {
            BaseResponse baseResponse = new BaseResponse<>();
            baseResponse.code = response.code();
            baseResponse.msg = response.message();
            baseResponse.data = "";
            content = new Gson().toJson(baseResponse);
        }

        return response.newBuilder()
                .body(ResponseBody.Companion.create(mediaType, content))
                .build();
    }

}
