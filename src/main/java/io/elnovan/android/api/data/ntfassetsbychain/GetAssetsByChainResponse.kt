/*
 * Groups a native balance with token and NFT lists, which default to empty; error defaults to
 * null.
 */
package io.elnovan.android.api.data.ntfassetsbychain

data class GetAssetsByChainResponse(
    val nativeBalance: NativeBalance,
    val tokenBalances: List<TokenBalance> = emptyList(),
    val nfts: List<GetNftAssetsByChainResponse> = emptyList(),
    val error: String? = null
)
