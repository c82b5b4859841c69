/*
 * Maps one ranking entry from JSON by key through Gson; unlike Guard, level here is read as a
 * String.
 */
package com.ralvalor.anchortool.bean

import com.google.gson.annotations.SerializedName

data class Rank(
    @SerializedName("uid")
    val uid: Int,
    @SerializedName("score")
    val score: Int,
    @SerializedName("nickname")
    val nickName: String,
    @SerializedName("avatar")
    val avatar: String,
    @SerializedName("level")
    val level: String
)
