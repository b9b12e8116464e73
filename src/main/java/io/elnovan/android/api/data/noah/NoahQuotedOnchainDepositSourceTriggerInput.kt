/*
 * Describes a quoted onchain deposit trigger that Gson maps to capitalized JSON keys and that
 * carries a signed quote.
 */
package io.elnovan.android.api.data.noah

import com.google.gson.annotations.SerializedName

/**
 * Unlike the permanent trigger, expiry is optional here and signedQuote is required; type defaults
 * to a fixed tag string.
 */
data class NoahQuotedOnchainDepositSourceTriggerInput(
    @SerializedName("Type") val type: String = "QuotedOnchainDepositSourceTriggerInput",
    @SerializedName("SignedQuote") val signedQuote: String,
    @SerializedName("Conditions") val conditions: List<NoahNetworkOnlyOnchainDepositSourceTriggerCondition>,
    @SerializedName("SourceAddress") val sourceAddress: String,
    @SerializedName("Nonce") val nonce: String,
    @SerializedName("Expiry") val expiry: String? = null,
) : NoahOnchainDepositSourceTrigger
