/*
 * Declares two Retrofit GET endpoints that load a room's guard list and fan week rank as static
 * JSON, each returned as an RxJava Observable.
 */
package com.ralvalor.anchortool.service

import com.teltaria.framework.net.RetrofitClient
import com.ralvalor.anchortool.bean.GuardInfo
import com.ralvalor.anchortool.bean.RankInfo
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path

interface RoomApi {

    @GET("static/v2.1/room/guardlist/{roomID}/1000.json")
    fun getGuardList(@Path("roomID") roomID: Int): Observable<GuardInfo>

    @GET("static/v2.1/room/fansweekrank/{roomID}/10.json")
    fun getFansWeekRank(@Path("roomID") roomID: Int): Observable<RankInfo>

    companion object {
        // This getter has no backing field, so every read calls createService again; callers can
        // keep the result to reuse it.
        val service: RoomApi
            get() = RetrofitClient.createService(RoomApi::class.java)
    }
}
