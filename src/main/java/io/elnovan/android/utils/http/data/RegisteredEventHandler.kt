/*
 * Pairs a suspend handler for WebSocketMessage values with a nullable once flag, so the handler
 * can only be invoked from a coroutine.
 */
package io.elnovan.android.utils.http.data

import com.google.gson.annotations.SerializedName

data class RegisteredEventHandler(
    @SerializedName("handler")
    val handler: suspend (WebSocketMessage) -> Unit,
    @SerializedName("once")
    val once: Boolean?,
)
