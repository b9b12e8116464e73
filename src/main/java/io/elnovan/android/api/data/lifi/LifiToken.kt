/*
 * Describes a token; the first five fields must be given, while coinKey, logoURI and priceUSD are
 * optional and null by default.
 */
package io.elnovan.android.api.data.lifi

data class LifiToken (
    val address: String,
    val symbol: String,
    val decimals: Int,
    val chainId: String,
    val name: String,

    val coinKey: String? = null,
    val logoURI: String? = null,
    val priceUSD: String? = null,
)
