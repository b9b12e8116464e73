/*
 * Carries per-NFT scan results; nfts defaults to null, which is distinct from an empty list.
 */
package io.elnovan.android.api.data.hypernative

data class ScanNftsDataContent(
    val nfts: List<ScanNftsResponseItem>? = null,
)
