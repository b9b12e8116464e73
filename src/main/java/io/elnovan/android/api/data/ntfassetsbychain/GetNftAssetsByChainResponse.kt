/*
 * Wraps a list of NftAssets with an optional error that defaults to null.
 */
package io.elnovan.android.api.data.ntfassetsbychain

data class GetNftAssetsByChainResponse(
    val nfts: List<NftAssets>,
    val error: String? = null,
)
