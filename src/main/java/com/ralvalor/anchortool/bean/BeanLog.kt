package com.ralvalor.anchortool.bean

import com.google.gson.annotations.SerializedName

/**
 * date and time throw when dateLine has no space, since indexOf gives -1; "a b" yields "a" and "
 * b".
 */
data class BeanLog(
    val id: Int,
    val uid: Int,
    val action: Int,
    val count: Int,
    val after: Int,
    val channelDesc: String,
    @SerializedName("orderid")
    val orderId: String,
    @SerializedName("dateline")
    val dateLine: String
) {
    // Text before the first space of dateLine
    val date: String
        get() = dateLine.substring(0, dateLine.indexOf(" "))
    // Text from the first space of dateLine on, space included
    val time: String
        get() = dateLine.substring(dateLine.indexOf(" "))
}
