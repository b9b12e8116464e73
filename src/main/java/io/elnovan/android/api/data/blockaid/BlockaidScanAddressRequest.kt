package io.elnovan.android.api.data.blockaid

/**
 * Request to scan an address for malicious activity
 * 
 * @param address The blockchain address to scan
 * @param chain The chain ID for this address
 * @param metadata Optional metadata
 */
data class BlockaidScanAddressRequest(
    val address: String,
    val chain: String,
    val metadata: BlockaidScanAddressMetadata? = null
)
