/*
 * Pairs a handler for DappSessionResponseMessage with a nullable once flag; because this handler
 * is not suspend, it can be called outside a coroutine.
 */
package io.elnovan.android.utils.http.data

import com.google.gson.annotations.SerializedName
import io.elnovan.android.connect.data.DappSessionResponseMessage

data class RegisteredEventHandlerSession(
    @SerializedName("handler")
    val handler: (DappSessionResponseMessage) -> Unit,
    @SerializedName("once")
    val once: Boolean?,
)
