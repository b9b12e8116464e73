/*
 * Describes a permanent onchain deposit trigger whose fields Gson maps to capitalized JSON keys.
 */
package io.elnovan.android.api.data.noah

import com.google.gson.annotations.SerializedName

/**
 * Type defaults to a fixed tag string; expiry and nonce must be supplied, while networkAgnostic
 * stays null unless set.
 */
data class NoahPermanentOnchainDepositSourceTriggerInput(
    @SerializedName("Type") val type: String = "PermanentOnchainDepositSourceTriggerInput",
    @SerializedName("Conditions") val conditions: List<NoahNetworkOnlyOnchainDepositSourceTriggerCondition>,
    @SerializedName("SourceAddress") val sourceAddress: String,
    @SerializedName("Expiry") val expiry: String,
    @SerializedName("Nonce") val nonce: String,
    @SerializedName("NetworkAgnostic") val networkAgnostic: Boolean? = null,
) : NoahOnchainDepositSourceTrigger
