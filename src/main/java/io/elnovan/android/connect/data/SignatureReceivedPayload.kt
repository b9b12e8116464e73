/*
 * Outer Gson shape that pairs an event name string with its SignatureReceivedData.
 */
package io.elnovan.android.connect.data

import com.google.gson.annotations.SerializedName

data class SignatureReceivedPayload(
    @SerializedName("event")
    val event: String,

    @SerializedName("data")
    val data: SignatureReceivedData
)
