package io.elnovan.android.api.data.blockaid

/**
 * Blockaid scan EVM data structure
 */
data class BlockaidScanEVMData(
    val rawResponse: BlockaidScanEVMRawResponse
)
