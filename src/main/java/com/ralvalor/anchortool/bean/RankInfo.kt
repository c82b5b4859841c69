/*
 * Holds the weekly and total fan rank lists read from the "week" and "total" JSON fields.
 */
package com.ralvalor.anchortool.bean

import com.google.gson.annotations.SerializedName

data class RankInfo(@SerializedName("week") val weekRankList: List<Rank>,
                    @SerializedName("total") val totalRankList: List<Rank>)
