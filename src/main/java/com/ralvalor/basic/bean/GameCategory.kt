/*
 * Category record that Gson fills from the named JSON keys, ObjectBox stores as an entity, and
 * Parcelize lets Android pass between components.
 */
package com.ralvalor.basic.bean

import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

import kotlinx.android.parcel.Parcelize

@Parcelize
@Entity
data class GameCategory(
        @SerializedName("fid")
        val fid: Int = 0,
        @SerializedName("id")
        val id: Int = 0,
        @SerializedName("name")
        val name: String = "",
        @SerializedName("appIcon")
        val appIcon: String = "") : Parcelable {
    /**
     * The assignable id means the code sets the ObjectBox key itself; both body properties sit
     * outside the constructor, so Parcelize does not carry them.
     */
    @Id(assignable = true)
    @Expose(serialize = false, deserialize = false)
    var storeId: Long = 0
    @Expose(serialize = false, deserialize = false)
    var timstamp: Long = 0

}
