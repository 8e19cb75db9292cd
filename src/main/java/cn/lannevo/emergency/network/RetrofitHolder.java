/*
 * Lazily creates one shared Gson and two Retrofit instances, one decoding JSON with that Gson and
 * one returning raw strings. Each getter is synchronized, so concurrent first calls build a single
 * instance. Both Retrofits come from builder(), which reads the base URL through
 * App.getInstance(). They can therefore only be built after App.onCreate has run.
 */
package cn.lannevo.emergency.network;

import cn.lannevo.emergency.App;
import cn.lannevo.emergency.R;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit实例,服务器地址见 R.string.server_url
 */
public class RetrofitHolder {
    private static Gson gson;
    private static Retrofit gsonRetrofit;
    private static Retrofit stringRetrofit;

    public static synchronized Gson getGsonInstance() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /** 返回JSON的接口 */
    public static synchronized Retrofit getGosnInstance() {
        if (gsonRetrofit == null) {
            gsonRetrofit = builder().addConverterFactory(GsonConverterFactory.create(getGsonInstance())).build();
        }
        return gsonRetrofit;
    }

    /** 返回文本的接口 */
    public static synchronized Retrofit getStringInstance() {
        if (stringRetrofit == null) {
            stringRetrofit = builder().addConverterFactory(ScalarsConverterFactory.create()).build();
        }
        return stringRetrofit;
    }

    /**
     * Each call builds its own OkHttpClient, so the two Retrofits do not share a connection pool.
     * Connecting times out after 15 s and reading after 30 s, and calls are adapted to RxJava 2
     * types.
     */
    private static Retrofit.Builder builder() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(App.getInstance().getString(R.string.server_url))
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
    }
}
