package com.vellavio.music.utils;

import android.text.TextUtils;

import com.vellavio.music.user.UserHelper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the headers every API call carries, as the web views send them: Accept JSON, and the stored
 * "Authorization: token_type access_token" while a user is logged in.
 */
public class AddHeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder().header("Accept", "application/json");
        if (UserHelper.isLogin()) {
            String authorization = UserHelper.INSTANCE.getAuthorization();
            if (!TextUtils.isEmpty(authorization)) {
                builder.header("Authorization", authorization);
            }
        }
        return chain.proceed(builder.build());
    }
}
