/*
 * Gson-mapped connection result: active flag, expiry, peer metadata, relay options and topic.
 */
package io.elnovan.android.utils.http.data

import com.google.gson.annotations.SerializedName
import java.math.BigInteger

/**
 * The BigInteger expiry accepts JSON integers beyond Long range.
 */
data class ConnectResult(
    @SerializedName("active") val active: Boolean,
    @SerializedName("expiry") val expiry: BigInteger,
    @SerializedName("peerMetadata") val peerMetadata: PeerMetadata,
    @SerializedName("relay") val relay: ProtocolOptions,
    @SerializedName("topic") val topic: String
)
