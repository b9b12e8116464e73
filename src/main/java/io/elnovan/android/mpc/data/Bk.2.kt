package io.elnovan.android.mpc.data

import com.google.gson.annotations.SerializedName

/**
 * The wire keys are the capitalised "X" and "Rank"; their casing must match.
 */
data class Bk(
    @SerializedName("X") val X: String,
    @SerializedName("Rank") val Rank: Int
) {
}
