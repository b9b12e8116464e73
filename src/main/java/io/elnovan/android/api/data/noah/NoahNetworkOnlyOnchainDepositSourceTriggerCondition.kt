/*
 * Trigger condition holding only a network, serialized by Gson under the capitalized JSON key
 * Network.
 */
package io.elnovan.android.api.data.noah

import com.google.gson.annotations.SerializedName

data class NoahNetworkOnlyOnchainDepositSourceTriggerCondition(
    @SerializedName("Network")
    val network: String,
)
