/*
 * One fee in an estimate, with its token, percentage, USD amount and an included flag; the
 * description, amount and split are optional.
 */
package io.elnovan.android.api.data.lifi

data class LifiFeeCost(
    val name: String,
    val percentage: String,
    val token: LifiToken,
    val amountUSD: String,
    val included: Boolean,
    val description: String? = null,
    val amount: String? = null,
    val feeSplit: LifiFeeSplit? = null
)
