/*
 * Gson-mapped pair of a string X and an integer Rank.
 */
package io.elnovan.android.mpc.data

import com.google.gson.annotations.SerializedName

data class Bk(
    @SerializedName("X") val X: String,
    @SerializedName("Rank") val Rank: Int
)
