/*
 * Declares the account HTTP endpoints (logout, login and registration, codes and captcha, password
 * recovery, mobile binding, identity certification, anchor application and a game category file)
 * as Retrofit methods, each returning an RxJava Observable of the parsed reply. Form posts send
 * their Map or @Field arguments as url-encoded fields, while @Query and @Path arguments go into
 * the URL. The recovery fragments call findPassword, then verifyFindPasswordCode, then
 * resetPassword. ApiHolder supplies an implementation built by RetrofitClient.
 */
package com.ralvalor.basic.api;

import com.ralvalor.basic.bean.GameCategoryInfo;
import com.ralvalor.basic.bean.VerifyCodeBean;

import com.teltaria.framework.net.ApiResponse;
import com.teltaria.framework.net.RetrofitClient;

import io.reactivex.Observable;

import java.util.Map;

import org.json.JSONObject;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UserApi {
    // 用户登出
    @GET("auth/user.logout")
    Observable<JSONObject> logout();

    /**
     * Retrofit leaves null query values out of the URL, so a null countryCode sends only mobile.
     */
    @GET("user/mobile/bind/exists")
    Observable<JSONObject> checkMobileBound(
            @Query("mobile") String mobile,
            @Query("countryCode") String countryCode);

    /**
     * 设置密码
     *
     * @param params password: 新密码，confirm_password: 重复密码，identityKey: token
     */
    @FormUrlEncoded
    @POST("public/user.resetpwd")
    Observable<JSONObject> resetPassword(@FieldMap Map<String, Object> params);

    /**
     * The verify page calls this twice: with findpwdKey and type to ask for a code, and again with
     * an added code entry to check it. A successful check's reply carries identityKey.
     */
    @FormUrlEncoded
    @POST("public/user.verify_code")
    Observable<JSONObject> verifyFindPasswordCode(@FieldMap Map<String, Object> params);

    /**
     * The main page sends account, captcha and, when a captcha was loaded, captchaKey. The reply's
     * findpwdKey, mobile and email feed the next step.
     */
    @FormUrlEncoded
    @POST("public/user.findpwd")
    Observable<JSONObject> findPassword(@FieldMap Map<String, Object> params);

    /**
     * 获取验证码
     */
    @GET("auth/user.captcha")
    Observable<VerifyCodeBean> getCaptcha();

    @FormUrlEncoded
    @POST("auth/user.mobile_register")
    Observable<JSONObject> registerByMobile(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("auth/user.send_code")
    Observable<ApiResponse> sendVerifyCode(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("auth/user.login")
    Observable<JSONObject> login(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @Headers("Ralvalor-Mobile:livestream.example")
    @POST("auth/user.login")
    Observable<JSONObject> loginWithClientHeader(@FieldMap Map<String, String> params);


    @FormUrlEncoded
    @POST("auth/openid.wx_login_by_token")
    Observable<JSONObject> loginWithWechat(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("auth/openid.wb_login_by_token")
    Observable<JSONObject> loginWithWeibo(@FieldMap Map<String, Object> params);


    @FormUrlEncoded
    @POST("auth/openid.qq_login_by_token")
    Observable<JSONObject> loginWithQq(@FieldMap Map<String, Object> params);

    /**
     * 更换绑定手机号
     */
    @FormUrlEncoded
    @POST("user/user.change_bind_mobile")
    Observable<JSONObject> submitChangeBindMobile(@FieldMap Map<String, Object> params);

    /**
     * 获取证书认证状态
     */
    @GET("user/cert_query")
    Observable<JSONObject> getCertStatus();

    /**
     * 获取提交身份数据地址
     *
     * @param returnUrl 提交完成后的 回掉地址
     */
    @FormUrlEncoded
    @POST("user/cert_url")
    Observable<JSONObject> requestCertUrl(@Field("idCardName") String idCardName,
                                 @Field("idCardNo") String idCardNo,
                                 @Field("returnUrl") String returnUrl);

    /**
     * 提交认证数据
     */
    @FormUrlEncoded
    @POST("user/cert_data")
    Observable<JSONObject> submitCertData(@FieldMap Map<String, Object> params);


    /**
     * 获取申请成为主播状态
     */
    @GET("anchor/anchor.applyStatus")
    Observable<JSONObject> getAnchorApplyStatus();


    @FormUrlEncoded
    @POST("user/tobe_anchor")
    Observable<JSONObject> becomeAnchor(@Field("gameId") int gameId);

    /**
     * 用户请求更换绑定手机号
     */
    @FormUrlEncoded
    @POST("user/user.change_bind_mobile?sid=")
    Observable<ApiResponse> requestChangeBindMobile(@Field("mobile") String mobile,
                                           @Field("countryCode") String countryCode);


    /**
     * 游戏category信息
     */
    @GET("static/v2.2/game/{type}/{publisher}/publisher.json")
    Observable<GameCategoryInfo> getGameCategory(@Path(value = "type") int type, @Path("publisher") int publisher);


    /**
     * getInstance delegates to RetrofitClient.createService on every call; nothing is cached here.
     */
    final class ApiHolder {
        public static UserApi getInstance() {
            return RetrofitClient.createService(UserApi.class);
        }
    }
}
