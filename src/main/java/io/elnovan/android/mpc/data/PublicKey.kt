/*
 * Public key JSON model whose two string fields map to keys X and Y.
 */
package io.elnovan.android.mpc.data

import com.google.gson.annotations.SerializedName

data class PublicKey(
    @SerializedName("X") val X: String,
    @SerializedName("Y") val Y: String
)
