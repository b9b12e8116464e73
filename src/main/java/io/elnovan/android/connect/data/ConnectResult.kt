/*
 * Holds a parsed connect reply: active flag, expiry, peer metadata, relay options and topic, with
 * SerializedName fixing each JSON key even if a property is renamed.
 */
package io.elnovan.android.connect.data

import com.google.gson.annotations.SerializedName

data class ConnectResult(
    @SerializedName("active")val active: Boolean,
    @SerializedName("expiry")val expiry: Int,
    @SerializedName("peerMetadata")val peerMetadata: PeerMetadata,
    @SerializedName("relay")val relay: ProtocolOptions,
    @SerializedName("topic")val topic: String
)
