package io.elnovan.android.api.data.blockaid

/**
 * Optional metadata for Blockaid EVM transaction scanning.
 * 
 * @param domain Optional domain
 */
data class BlockaidScanEVMMetadata(
    val domain: String? = null
)
