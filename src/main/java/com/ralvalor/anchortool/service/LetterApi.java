package com.ralvalor.anchortool.service;

import io.reactivex.g;

import java.util.Map;

import org.json.JSONObject;

import retrofit2.a.c;
import retrofit2.a.d;
import retrofit2.a.e;
import retrofit2.a.f;
import retrofit2.a.o;
import retrofit2.a.t;

import com.teltaria.framework.net.RetrofitClient;

/**
 * description: 用户及战旗信相关api
 */

public interface LetterApi {

    /**
     * Nested in the interface, so callers obtain an instance through
     * LetterApi.LetterApiFactory.create().
     */
    final class LetterApiFactory {
        /**
         * Each call goes through RetrofitClient.createService. The rf argument of deleteLetter
         * takes LetterType.getRf(), which is 1 for inbox and 2 for outbox.
         */
        public static LetterApi create() {
            return RetrofitClient.createService(LetterApi.class);
        }
    }

    // 更改主播地区
    @e
    @o(a = "user/user.edit?_rand=")
    g<JSONObject> setShowLocation(@c(a = "showLoc") int showLoc);

    // 删除战旗信
    @e
    @o(a = "user/letter.delete")
    g<JSONObject> deleteLetter(@c(a = "rf") int rf,
                      @c(a = "id") String id);

    // 战旗信 - 查询收件人名单
    @e
    @o(a = "user/letter.user_check")
    g<JSONObject> checkLetterUser(@c(a = "nickname") String nickname);

    // 开启/关闭 战旗信
    @e
    @o(a = "user/letter.set")
    g<JSONObject> setLetter(@c(a = "uid") String uid,
                       @c(a = "type") int type);

    // 收到礼物记录
    @e
    @o(a = "user/log.giftget")
    g<JSONObject> getGiftLog(@d Map<String, Object> params);

    // 获取主播信息
    @e
    @o(a = "user/profile")
    g<JSONObject> getProfile(@c(a = "uid") int uid);

    // 豆子记录
    @e
    @o(a = "user/log.bean")
    g<JSONObject> getBeanLog(@d Map<String, Object> params);

    // 每周主播数据增长
    @f(a = "user/profile/weeklyinc")
    g<JSONObject> getWeeklyIncrease(@t(a = "uid") int uid);

    // 提交意见
    @e
    @o(a = "public/suggest.save")
    g<JSONObject> saveSuggestion(@d Map<String, Object> params);

    // 写信
    @e
    @o(a = "user/letter.write")
    g<JSONObject> writeLetter(@d Map<String, Object> params);

    // 获取战旗信列表
    @e
    @o(a = "user/letter.inbox")
    g<JSONObject> getInbox(@c(a = "page") int page);

    // 获取发出的战旗信列表
    @e
    @o(a = "user/letter.outbox")
    g<JSONObject> getOutbox(@c(a = "page") int page);

    // 获取战旗信详情
    @e
    @o(a = "user/letter.detail")
    g<JSONObject> getLetterDetail(@c(a = "id") int id);

    // 回复战旗信
    @e
    @o(a = "user/letter.reply")
    g<JSONObject> replyLetter(@d Map<String, Object> params);
}
