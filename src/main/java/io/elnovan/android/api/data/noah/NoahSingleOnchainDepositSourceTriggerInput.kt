/*
 * Builds the trigger input that Gson writes under PascalCase keys, bundling the conditions list
 * with a source address, expiry and nonce.
 */
package io.elnovan.android.api.data.noah

import com.google.gson.annotations.SerializedName

/**
 * Implements NoahOnchainDepositSourceTrigger, and type defaults to a fixed discriminator string,
 * so callers can leave it out.
 */
data class NoahSingleOnchainDepositSourceTriggerInput(
    @SerializedName("Type")
    val type: String = "SingleOnchainDepositSourceTriggerInput",
    @SerializedName("Conditions")
    val conditions: List<NoahSingleOnchainDepositSourceTriggerCondition>,
    @SerializedName("SourceAddress")
    val sourceAddress: String,
    @SerializedName("Expiry")
    val expiry: String,
    @SerializedName("Nonce")
    val nonce: String,
) : NoahOnchainDepositSourceTrigger
