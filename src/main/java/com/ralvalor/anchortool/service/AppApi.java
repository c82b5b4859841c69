package com.ralvalor.anchortool.service;

import io.reactivex.g;

import java.util.Map;

import okhttp3.w;

import org.json.JSONObject;

import retrofit2.a.d;
import retrofit2.a.e;
import retrofit2.a.f;
import retrofit2.a.l;
import retrofit2.a.o;
import retrofit2.a.q;
import retrofit2.a.x;

import com.teltaria.framework.net.RetrofitClient;

/**
 * description: 应用相关的接口
 */

public interface AppApi {

    /**
     * Nested in the interface, so callers obtain an instance through
     * AppApi.AppApiFactory.create().
     */
    final class AppApiFactory {
        /**
         * Each call goes through RetrofitClient.createService.
         */
        public static AppApi create() {
            return RetrofitClient.createService(AppApi.class);
        }
    }

    // 检查更新
    @e
    @o(a = "static/v2.1/apps/tools/android/version.json")
    g<JSONObject> getVersion(@d Map<String, Object> params);

    // 上传头像
    @l
    @o(a = "user/upload.avatar_file")
    g<JSONObject> uploadAvatar(@q w.b requestMedia, @q w.b avatarBase64);

    // 通过url获取文本
    @f
    g<String> getUrl(@x String urlString);
}
