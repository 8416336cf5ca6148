/*
 * Builds one shared Retrofit instance on AlpineUrl.baseUrl with an OkHttp client, a Gson converter
 * and an RxJava2 call adapter, and hands out service proxies through obtainApi or createCoreApi.
 * The instance is created eagerly when the class loads. Its constructor runs initRetrofit, which
 * builds the client and takes the cached Gson from buildGson.
 */
package com.vellavio.music.net.util;

import com.vellavio.music.net.service.AlpineUrl;
import com.vellavio.music.utils.AddHeaderInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtil {

    private Retrofit mRetrofit;
    /**
     * In milliseconds, so connect, write and read each time out after 20 seconds.
     */
    private final long DEFAULT_TIMEOUT = 20000L;
    private Gson gson = null;

    private RetrofitUtil() {
        initRetrofit();
    }

    private static RetrofitUtil ourInstance = new RetrofitUtil();


    public static RetrofitUtil getInstance() {
        if (ourInstance == null) {
            synchronized (RetrofitUtil.class) {
                if (ourInstance == null) {
                    ourInstance = new RetrofitUtil();
                }
            }
        }
        return ourInstance;
    }
    private OkHttpClient initHttpClient() {
        // LogInterceptor sees the request after AddHeaderInterceptor has handled it, and rewrites
        // the response before it returns through AddHeaderInterceptor.
        return new OkHttpClient.Builder()
                .addInterceptor(new AddHeaderInterceptor())
                .addInterceptor(new LogInterceptor())
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .build();
    }
    /**
     * A second call replaces mRetrofit with a new client but reuses the cached Gson; proxies
     * created earlier keep the old instance.
     */
    public void initRetrofit() {
        mRetrofit = new Retrofit.Builder()
                .client(initHttpClient())
                .baseUrl(AlpineUrl.baseUrl)
                .addConverterFactory(GsonConverterFactory.create(buildGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * 创造网络请求逻辑模块
     * @param service 逻辑类
     * @param <T> 泛型
     * @return 逻辑实例
     */
    public <T> T createCoreApi(Class<T> service) {
        return mRetrofit.create(service);
    }
    public static <T> T obtainApi(Class<T> tclass){
        return getInstance().createCoreApi(tclass);
    }

    /**
     * 防止数据字段对不上报错
     */
    public <T> T createBean(Object result,Class<T> clazz){
        // Round-trips the object through JSON with a plain Gson, not the configured one, so fields
        // match by JSON name.
        String s = new Gson().toJson(result);
        T loginResponse = new Gson().fromJson(s, clazz);
        return loginResponse;
    }

    /**
     * 将序列化空值都设置为默认值
     */
    private Gson buildGson() {
        if (gson == null) {
            // Gson gives later registrations priority, so for String the String adapter is
            // consulted before the factory.
            gson = new GsonBuilder()
                    .serializeNulls()
                            .registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory())
                            .registerTypeAdapter(String.class, new StringDefultAdapter())
                    .create();
        }
        return gson;
    }
}
