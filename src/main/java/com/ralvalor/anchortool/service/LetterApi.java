/*
 * Declares the Retrofit endpoints for the letter feature and for the anchor's profile, gift and
 * bean logs, weekly growth, location setting and suggestions. Callers get an implementation from
 * the nested factory, then subscribe to the returned Observable to send the request and receive
 * the JSON reply. Most methods post form fields, named one by one or passed as a map. The weekly
 * increase call is instead a GET with a query parameter.
 */
package com.ralvalor.anchortool.service;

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
 * description: 用户及战旗信相关api
 */

public interface LetterApi {

    final class LetterApiFactory {
        public static LetterApi create() {
            return RetrofitClient.createService(LetterApi.class);
        }
    }

    // 更改主播地区
    @FormUrlEncoded
    @POST("user/user.edit?_rand=")
    Observable<JSONObject> setShowLocation(@Field("showLoc") int showLoc);

    // 删除战旗信
    @FormUrlEncoded
    @POST("user/letter.delete")
    Observable<JSONObject> deleteLetter(@Field("rf") int rf,
                      @Field("id") String id);

    // 战旗信 - 查询收件人名单
    @FormUrlEncoded
    @POST("user/letter.user_check")
    Observable<JSONObject> checkLetterUser(@Field("nickname") String nickname);

    // 开启/关闭 战旗信
    @FormUrlEncoded
    @POST("user/letter.set")
    Observable<JSONObject> setLetter(@Field("uid") String uid,
                       @Field("type") int type);

    // 收到礼物记录
    @FormUrlEncoded
    @POST("user/log.giftget")
    Observable<JSONObject> getGiftLog(@FieldMap Map<String, Object> params);

    // 获取主播信息
    @FormUrlEncoded
    @POST("user/profile")
    Observable<JSONObject> getProfile(@Field("uid") int uid);

    // 豆子记录
    @FormUrlEncoded
    @POST("user/log.bean")
    Observable<JSONObject> getBeanLog(@FieldMap Map<String, Object> params);

    // 每周主播数据增长
    @GET("user/profile/weeklyinc")
    Observable<JSONObject> getWeeklyIncrease(@Query("uid") int uid);

    // 提交意见
    @FormUrlEncoded
    @POST("public/suggest.save")
    Observable<JSONObject> saveSuggestion(@FieldMap Map<String, Object> params);

    // 写信
    @FormUrlEncoded
    @POST("user/letter.write")
    Observable<JSONObject> writeLetter(@FieldMap Map<String, Object> params);

    // 获取战旗信列表
    @FormUrlEncoded
    @POST("user/letter.inbox")
    Observable<JSONObject> getInbox(@Field("page") int page);

    // 获取发出的战旗信列表
    @FormUrlEncoded
    @POST("user/letter.outbox")
    Observable<JSONObject> getOutbox(@Field("page") int page);

    // 获取战旗信详情
    @FormUrlEncoded
    @POST("user/letter.detail")
    Observable<JSONObject> getLetterDetail(@Field("id") int id);

    // 回复战旗信
    @FormUrlEncoded
    @POST("user/letter.reply")
    Observable<JSONObject> replyLetter(@FieldMap Map<String, Object> params);
}
