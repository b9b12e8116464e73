/*
 * Token a balance is held in; logoURI and isPoints default to null.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzBalanceToken(
    val address: String,
    val symbol: String,
    val name: String,
    val decimals: Int,
    val logoURI: String? = null,
    val network: String,
    val isPoints: Boolean? = null,
)
