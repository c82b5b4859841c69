/*
 * Holds a cnt value together with a list of GiftLog entries.
 */
package com.ralvalor.anchortool.bean

data class GiftIncome(
    val cnt: Int,
    val logs: List<GiftLog>
)
