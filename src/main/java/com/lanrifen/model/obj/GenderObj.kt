/*
 * A gender option with an id and English and Thai names. getGenderList returns a fixed list of two
 * options, Male as 1 and Female as 2.
 */
package com.lanrifen.model.obj

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class GenderObj(
    val id: Int,
    val name: String,
    val nameTH: String,
): Parcelable {

    companion object {
        fun getGenderList(): List<GenderObj> {
            return listOf(
                GenderObj(1, "Male", "ชาย"),
                GenderObj(2, "Female", "หญิง")
            )
        }
    }
}
