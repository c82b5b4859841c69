/*
 * Declares the Retrofit endpoints for the anchor task feature under actives/anchortask2, each
 * returning an RxJava Observable of the raw JSONObject reply. Reads are GETs with a query
 * parameter, and changes are POSTs whose arguments become form fields. ApiFactory builds the
 * working implementation through RetrofitClient.
 */
package com.ralvalor.live.anchortask;

import io.reactivex.Observable;

import java.util.Map;

import org.json.JSONObject;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import com.teltaria.framework.net.RetrofitClient;

/**
 * 主播任务接口
 */
public interface AnchorTaskApi {

    /**
     * AnchorTaskPresenter.loadTasks reads the "list", "publish" and "invite" arrays from this
     * reply.
     */
    @GET("actives/anchortask2/get")
    Observable<JSONObject> getTasks(@Query("roomId") int roomId);

    @FormUrlEncoded
    @POST("actives/anchortask2/tag")
    Observable<JSONObject> addTag(@Field("roomId") int roomId, @Field("random") int random);

    @FormUrlEncoded
    @POST("actives/anchortask2/userAdd")
    Observable<JSONObject> addUser(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("actives/anchortask2/del")
    Observable<JSONObject> deleteTask(@Field("id") int id);

    @FormUrlEncoded
    @POST("actives/anchortask2/add")
    Observable<JSONObject> addTask(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("actives/anchortask2/accept")
    Observable<JSONObject> acceptTask(@Field("id") int id);

    @FormUrlEncoded
    @POST("actives/anchortask2/publish")
    Observable<JSONObject> publishTask(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("actives/anchortask2/refuse")
    Observable<JSONObject> refuseTask(@Field("id") int id);

    @FormUrlEncoded
    @POST("actives/anchortask2/finish")
    Observable<JSONObject> finishTask(@Field("id") int id);

    @POST("actives/anchortask2/clear")
    Observable<JSONObject> clearTasks();

    /**
     * 邀请门槛: the lowest gift value a viewer's task invitation must reach.
     */
    @FormUrlEncoded
    @POST("actives/anchortask2/threshold")
    Observable<JSONObject> setThreshold(@Field("price") int price);

    /**
     * AnchorTaskPresenter calls create once per instance and keeps the result.
     */
    final class ApiFactory {
        public static AnchorTaskApi create() {
            return RetrofitClient.createService(AnchorTaskApi.class);
        }
    }
}
