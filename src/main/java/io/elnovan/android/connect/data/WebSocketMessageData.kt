/*
 * Holds a message id, topic and Gson JSON params, which may be null.
 */
package io.elnovan.android.connect.data

import com.google.gson.JsonElement

data class WebSocketMessageData(
    val id: String,
    val topic: String,
    val params: JsonElement?
)
