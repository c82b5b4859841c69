/*
 * Holds a cnt value together with a list of BeanLog entries.
 */
package com.ralvalor.anchortool.bean

data class BeanIncome(
    val cnt: Int,
    val logs: List<BeanLog>
)
