package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

/**
 * Blockaid scan EVM raw response
 */
data class BlockaidScanEVMRawResponse(
    val validation: BlockaidValidationResult?,
    val simulation: BlockaidSimulationResult?,
    val block: String,
    val chain: String,
    @SerializedName("account_address")
    val accountAddress: String?
)
