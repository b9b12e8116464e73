/*
 * Request body for an NFT scan, with one item per address to check.
 */
package io.elnovan.android.api.data.hypernative

data class ScanNftsRequest(
    val nfts: List<ScanNftsRequestItem>,
)
