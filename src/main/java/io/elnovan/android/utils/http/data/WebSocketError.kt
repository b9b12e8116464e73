/*
 * Carries an error message and an integer code, mapped from JSON keys by Gson.
 */
package io.elnovan.android.utils.http.data

import com.google.gson.annotations.SerializedName

data class WebSocketError(
    @SerializedName("message")
    val message: String,
    @SerializedName("code")
    val code: Int,
)
