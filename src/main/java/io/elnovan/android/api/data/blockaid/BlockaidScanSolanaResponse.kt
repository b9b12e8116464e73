package io.elnovan.android.api.data.blockaid

/**
 * Blockaid scan Solana response; data and error both default to null.
 */
data class BlockaidScanSolanaResponse(
    val data: BlockaidScanSolanaData? = null,
    val error: String? = null
)
