/*
 * Gson envelope that pairs an event name with a ConnectRequestData payload.
 */
package io.elnovan.android.utils.http.data

import com.google.gson.annotations.SerializedName

data class ConnectRequest(
    @SerializedName("event") val event: String,
    @SerializedName("data") val data: ConnectRequestData
)
