/*
 * Builds one Retrofit client and hands out API proxies created from it. The client uses a fixed
 * base URL, an OkHttp client with 20-second timeouts, a Gson converter set up by buildGson, and an
 * RxJava2 call adapter. The static instance is created when the class loads, and its constructor
 * runs initRetrofit, which calls initHttpClient and buildGson. obtainApi goes through getInstance
 * to createCoreApi, so every proxy shares the one client. createBean is separate from this path:
 * it copies an object into another bean type through JSON.
 */
package com.vellavio.music.net.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class FileRetrofitUtil {
    private static FileRetrofitUtil ourInstance = new FileRetrofitUtil();

    private Retrofit mRetrofit;
    /**
     * Milliseconds, so 20000 gives a 20-second limit that each of connect, write and read gets on
     * its own.
     */
    private final long DEFAULT_TIMEOUT = 20000;
    private Gson gson;

    private FileRetrofitUtil() {
        initRetrofit();
    }

    public static FileRetrofitUtil getInstance() {
        if (ourInstance == null) {
            synchronized (FileRetrofitUtil.class) {
                if (ourInstance == null) {
                    ourInstance = new FileRetrofitUtil();
                }
            }
        }
        return ourInstance;
    }

    private OkHttpClient initHttpClient() {
        OkHttpClient mHttpClient = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(DEFAULT_TIMEOUT,TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_TIMEOUT,TimeUnit.MILLISECONDS)
                .build();

        return mHttpClient;
    }

    /*  构建Retrofit实例  */
    public void initRetrofit() {

        //新建 RetrofitBuilder
        Retrofit.Builder builder = new Retrofit.Builder()
                .client(initHttpClient())
                .baseUrl("https://music-app.example/")
                .addConverterFactory(
                        GsonConverterFactory.create(buildGson())
                )  // 添加Gson转换器
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());// 添加Rx适配器

        mRetrofit = builder.build();
    }

    /*创建接口API api*/
    public  <T> T createCoreApi(final Class<T> service) {
        // Retrofit returns a generated implementation of the interface, and its calls run through
        // the client built in initRetrofit.
        return (T) mRetrofit.create(service);
    }


    public static  <T> T obtainApi(final Class<T> apiClass){
        return  getInstance().createCoreApi(apiClass);
    }



    /**
     * 组装bean类
     */
    public <T> T createBean(Object obj, Class<T> mbean) {
        Gson gson = new Gson();
        // Round trip through JSON with a plain Gson rather than the one from buildGson, so fields
        // match by JSON name. For example, a map holding key "name" fills a field called name, and
        // any field with no matching key keeps its default.
        T t = gson.fromJson(gson.toJson(obj), mbean);
        return t;
    }




    private Gson buildGson() {
        // Built on first use and then reused. serializeNulls makes null fields appear in output as
        // JSON null instead of being dropped.
        if (gson == null) {
            gson = new GsonBuilder()
                    .serializeNulls() //序列化null
                    .registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<>())
                    .registerTypeAdapter(String.class, new StringDefultAdapter())
                    .create();
        }
        return gson;
    }
}
