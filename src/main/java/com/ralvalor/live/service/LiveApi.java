/*
 * Declares the Retrofit HTTP endpoints for the live module: static JSON for rooms, emoticons,
 * gifts and medals, and anchor actions such as start, stop, info editing, cover and image upload.
 * It also covers the viewer chat-server lookup and a raw fetch of any URL. Every method returns an
 * RxJava Observable, so no request is sent until it is subscribed. ApiFactory hands out an
 * implementation built by RetrofitClient, whose base URL the relative paths resolve against.
 */
package com.ralvalor.live.service;

import com.teltaria.framework.net.ApiResponse;
import com.teltaria.framework.net.RetrofitClient;
import com.ralvalor.basic.bean.CoverInfo;
import com.ralvalor.basic.bean.PublishInfoBean;
import com.ralvalor.live.bean.BlockUser;
import com.ralvalor.live.bean.ChatServerInfo;
import com.ralvalor.live.bean.EmotPackage;
import com.ralvalor.live.bean.EmotVersion;
import com.ralvalor.live.bean.FansMedal;
import com.ralvalor.live.bean.GiftInfo;
import com.ralvalor.live.bean.LiveRoomInfo;
import com.ralvalor.live.bean.MedalInfo;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit endpoints relative to the base URL set up by RetrofitClient.
 */
public interface LiveApi {

    @GET("static/v2.1/expression/version.json")
    Observable<List<EmotVersion>> getEmoticonVersions();

    @GET("static/v2.1/room/{roomId}.json")
    Observable<LiveRoomInfo> getRoomInfo(@Path("roomId") int roomId);

    /**
     * The path places pageNum before page, which is the reverse of the parameter order. For
     * example, getBlockUsers(5, 2, 20) requests "user/block.list/5/20-2.json?_rand=".
     */
    @GET("user/block.list/{roomID}/{pageNum}-{page}.json?_rand=")
    Observable<BlockUser.BlockUserInfo> getBlockUsers(@Path("roomID") int roomId, @Path("page") int page, @Path("pageNum") int pageNum);

    /**
     * The version is appended as a query value. For example, 3 gives
     * "static/v2.1/active/am.json?_v=3".
     */
    @GET("static/v2.1/active/am.json")
    Observable<MedalInfo> getMedalInfo(@Query("_v") long version);

    @GET("anchor/live_user.stoplive")
    Observable<ApiResponse> stopLive(@Query("source") String source);

    @FormUrlEncoded
    @POST("anchor/live_user.editinfo")
    Observable<JSONObject> editLiveInfo(@Field("title") String title, @Field("gameId") int gameId, @Field("liveStyle") int liveStyle);

    @FormUrlEncoded
    @POST("anchor/live_user.startlive")
    Observable<PublishInfoBean> startLive(@FieldMap Map<String, Object> params);

    @Multipart
    @POST("anchor/anchor.upload")
    Observable<JSONObject> uploadAnchorImage(@Part MultipartBody.Part type, @Part MultipartBody.Part file);


    @GET("anchor/cover.info")
    Observable<CoverInfo> getCoverInfo();

    @FormUrlEncoded
    @POST("public/room.viewer")
    Observable<ChatServerInfo> getViewerChatServer(@Field("uid") int userId);

    /**
     * Uses the same _v query scheme as getMedalInfo.
     */
    @GET("static/v2.1/anchor/afm.json")
    Observable<List<FansMedal>> getFansMedals(@Query("_v") long version);

    @FormUrlEncoded
    @POST("anchor/cover.change")
    Observable<CoverInfo> changeCover(@Field("coverimg") String image);

    @GET("static/v2.1/expression/lists/{id}.json")
    Observable<List<EmotPackage>> getEmoticonPackage(@Path("id") int id);

    @GET
    Observable<ResponseBody> fetchUrl(@Url String url);

    /**
     * Gifts are read from the v2.2 static tree, while the other static files come from v2.1.
     */
    @GET("static/v2.2/gifts/{roomId}.json")
    Observable<List<GiftInfo>> getGifts(@Path("roomId") int id);

    final class ApiFactory {
        /**
         * Delegates to RetrofitClient.createService on every call.
         */
        public static LiveApi getInstance() {
            return RetrofitClient.createService(LiveApi.class);
        }
    }
}
