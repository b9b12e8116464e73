package io.elnovan.android.api.data.blockaid

/**
 * Blockaid scan EVM response; data and error both default to null.
 */
data class BlockaidScanEVMResponse(
    val data: BlockaidScanEVMData? = null,
    val error: String? = null
)
