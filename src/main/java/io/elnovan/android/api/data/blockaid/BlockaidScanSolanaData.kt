package io.elnovan.android.api.data.blockaid

/**
 * Blockaid scan Solana data structure
 */
data class BlockaidScanSolanaData(
    val rawResponse: BlockaidScanSolanaRawResponse
)
