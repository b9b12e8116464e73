/*
 * Per-NFT result that mirrors the request item's fields and adds the required accept flag.
 */
package io.elnovan.android.api.data.hypernative

data class ScanNftsResponseItem(
    val address: String,
    val evmChainId: String? = null,
    val accept: Boolean,
    val chain: String? = null,
)
