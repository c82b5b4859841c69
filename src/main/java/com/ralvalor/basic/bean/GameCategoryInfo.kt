/*
 * Wraps a JSON reply with a count under "cnt" and the categories under "list".
 */
package com.ralvalor.basic.bean

import com.google.gson.annotations.SerializedName

data class GameCategoryInfo(@SerializedName("cnt") val cnt: Int, @SerializedName("list") val gameCategories: List<GameCategory>)
