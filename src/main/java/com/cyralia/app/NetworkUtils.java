/*
 * Retrofit client for the server's four POST calls. Each public method builds a fresh Api,
 * enqueues the call on OkHttp's threads and adapts Retrofit's callback to NetworkCallback through
 * wrap. Replies come back on the main looper because the callback executor posts to a main-thread
 * Handler. A 2xx reply with a non-null body counts as success even when ApiResponse.code is not 0,
 * so callers must check the code themselves.
 */
package com.cyralia.app;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 服务器接口。参数以 JSON 发送，结果在主线程回调。
 * 服务器地址取系统属性 cyralia.server（每次请求时读取），默认 http://app.example/。
 */
public class NetworkUtils {

    /**
     * For each request wrap forwards exactly one of these two, on the main thread.
     */
    public interface NetworkCallback<T> {
        void onSuccess(T result);

        void onFailure(Throwable throwable);
    }

    interface Api {
        @POST("video/setupInfo")
        Call<ApiResponse<VideoSetupInfoEntity>> getSetupInfo(@Body Map<String, Object> params);

        @POST("video/activate")
        Call<ApiResponse<Object>> activateDevice(@Body Map<String, Object> params);

        @POST("video/diversity/list")
        Call<ApiResponse<PageRes<VideoDiversityEntity>>> getVideoDiversityList(@Body Map<String, Object> params);

        @POST("video/diversity/get")
        Call<ApiResponse<VideoDiversityEntity>> getVideoDiversity(@Body Map<String, Object> params);
    }

    /**
     * One client serves every call, so its connection pool and dispatcher are shared even though a
     * new Retrofit is built for each request.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private static Api api() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Building the Retrofit anew on every call is what lets a changed cyralia.server reach the
        // next request. The base URL must end in "/", or Retrofit throws before anything is
        // enqueued.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("cyralia.server", "http://app.example/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build()
                .create(Api.class);
    }

    public static void getSetupInfo(Map<String, Object> params, NetworkCallback<ApiResponse<VideoSetupInfoEntity>> callback) {
        api().getSetupInfo(params).enqueue(wrap(callback));
    }

    public static void activateDevice(Map<String, Object> params, NetworkCallback<ApiResponse<Object>> callback) {
        api().activateDevice(params).enqueue(wrap(callback));
    }

    public static void getVideoDiversityList(Map<String, Object> params, NetworkCallback<ApiResponse<PageRes<VideoDiversityEntity>>> callback) {
        api().getVideoDiversityList(params).enqueue(wrap(callback));
    }

    public static void getVideoDiversity(Map<String, Object> params, NetworkCallback<ApiResponse<VideoDiversityEntity>> callback) {
        api().getVideoDiversity(params).enqueue(wrap(callback));
    }

    /**
     * HTTP 错误和空的返回也按请求失败处理
     */
    private static <T> Callback<T> wrap(NetworkCallback<T> callback) {
        return new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // A non-2xx status, or a 2xx whose converted body is null, reaches onFailure as an
                // HttpException that carries the response.
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onFailure(new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable throwable) {
                callback.onFailure(throwable);
            }
        };
    }
}
