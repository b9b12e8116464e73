package io.elnovan.android.api.data.blockaid

/**
 * Blockaid scan URL response; data and error both default to null.
 */
data class BlockaidScanURLResponse(
    val data: BlockaidScanURLData? = null,
    val error: String? = null
)
