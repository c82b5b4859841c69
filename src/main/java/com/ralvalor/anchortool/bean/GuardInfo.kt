/*
 * Wraps the list of Guard records found under the JSON key guard.
 */
package com.ralvalor.anchortool.bean

import com.google.gson.annotations.SerializedName

data class GuardInfo(
    @SerializedName("guard")
    val guardList: List<Guard>
)
