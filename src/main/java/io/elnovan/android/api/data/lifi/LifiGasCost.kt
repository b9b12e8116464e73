/*
 * Gas cost record whose kind, amount and token are required, while the other fields default to
 * null.
 */
package io.elnovan.android.api.data.lifi

data class LifiGasCost(
    val type: LifiGasCostType,
    val amount: String,
    val token: LifiToken,
    val price: String? = null,
    val estimate: String? = null,
    val limit: String? = null,
    val amountUSD: String? = null
)
