/*
 * One NFT address to scan; evmChainId and chain are both optional and default to null.
 */
package io.elnovan.android.api.data.hypernative

data class ScanNftsRequestItem(
    val address: String,
    val evmChainId: String? = null,
    val chain: String? = null,
)
