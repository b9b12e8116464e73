package io.elnovan.android.api.data.blockaid

/**
 * Blockaid scan Tokens response; data and error both default to null.
 */
data class BlockaidScanTokensResponse(
    val data: BlockaidScanTokensData? = null,
    val error: String? = null
)
