/*
 * Declares the app-level Retrofit endpoints for the update check, the avatar upload and fetching
 * text from any URL, with a nested factory that builds the implementation through RetrofitClient.
 */
package com.ralvalor.anchortool.service;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;

import org.json.JSONObject;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

import com.teltaria.framework.net.RetrofitClient;

/**
 * description: 应用相关的接口
 */

public interface AppApi {

    final class AppApiFactory {
        public static AppApi create() {
            return RetrofitClient.createService(AppApi.class);
        }
    }

    // 检查更新
    @FormUrlEncoded
    @POST("static/v2.1/apps/tools/android/version.json")
    Observable<JSONObject> getVersion(@FieldMap Map<String, Object> params);

    // 上传头像
    @Multipart
    @POST("user/upload.avatar_file")
    Observable<JSONObject> uploadAvatar(@Part MultipartBody.Part type, @Part MultipartBody.Part file);

    // 通过url获取文本
    @GET
    Observable<String> getUrl(@Url String urlString);
}
