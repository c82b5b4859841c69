/*
 * Describes one guard record mapped by Gson, where SerializedName turns lowercase JSON keys such
 * as roomid, nickname, createtime and endtime into camel-case properties, with both times held as
 * Long.
 */
package com.ralvalor.anchortool.bean

import com.google.gson.annotations.SerializedName

data class Guard(
    @SerializedName("id")
    val id: Int,
    @SerializedName("uid")
    val uid: Int,
    @SerializedName("roomid")
    val roomID: Int,
    @SerializedName("nickname")
    val nickName: String,
    @SerializedName("avatar")
    val avatar: String,
    @SerializedName("level")
    val level: Int,
    @SerializedName("createtime")
    val createTime: Long,
    @SerializedName("endtime")
    val endTime: Long,
    @SerializedName("guardCost")
    val guardCost: Double
)
