/*
 * Pairs two Bk values, read from JSON keys "client" and "server".
 */
package io.elnovan.android.mpc.data

import com.google.gson.annotations.SerializedName

data class Bks(
    @SerializedName("client") val client: Bk,
    @SerializedName("server") val server: Bk
)
