/*
 * Describes one Solana account in a response, mapping snake_case JSON keys such as account_address
 * through @SerializedName.
 */
package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

data class BlockaidSolanaAccountDetails(
    @SerializedName("account_address") val accountAddress: String,
    val description: String?,
    val type: String,
    @SerializedName("was_written_to") val wasWrittenTo: Boolean?
)
