/*
 * Maps a signature event's topic, transaction hash and transaction id from JSON keys via Gson.
 */
package io.elnovan.android.connect.data

import com.google.gson.annotations.SerializedName

data class SignatureReceivedData(
    @SerializedName("topic")
    val topic: String,

    @SerializedName("transactionHash")
    val txHash: String?,

    @SerializedName("transactionId")
    val id: String,
)
