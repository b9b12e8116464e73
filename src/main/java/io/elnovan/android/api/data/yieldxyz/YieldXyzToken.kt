/*
 * Describes a token: symbol and name are required, while decimals, network, address, logo, points
 * flag and CoinGecko id default to null.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzToken(
    val symbol: String,
    val name: String,
    val decimals: Int? = null,
    val network: String? = null,
    val address: String? = null,
    val logoURI: String? = null,
    val isPoints: Boolean? = null,
    val coinGeckoId: String? = null
)
