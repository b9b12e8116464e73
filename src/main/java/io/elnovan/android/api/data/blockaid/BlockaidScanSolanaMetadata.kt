/*
 * Optional Solana scan metadata whose only field, url, defaults to null.
 */
package io.elnovan.android.api.data.blockaid

data class BlockaidScanSolanaMetadata(
    val url: String? = null
)
