package io.elnovan.android.api.data.blockaid

// ============================================================================
// Solana-specific Types
// ============================================================================

data class BlockaidSolanaAsset(
    val type: String,
    val name: String?,
    val symbol: String?,
    val decimals: Int?,
    val logo: String?,
    val address: String?
)
