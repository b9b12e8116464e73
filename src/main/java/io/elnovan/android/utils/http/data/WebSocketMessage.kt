/*
 * A WebSocket message that Gson fills from the JSON keys "event" and "data"; the data part is
 * nullable.
 */
package io.elnovan.android.utils.http.data

import com.google.gson.annotations.SerializedName
import io.elnovan.android.connect.data.WebSocketMessageData

data class WebSocketMessage(
    @SerializedName("event")
    val event: String,
    @SerializedName("data")
    val data: WebSocketMessageData?
)
