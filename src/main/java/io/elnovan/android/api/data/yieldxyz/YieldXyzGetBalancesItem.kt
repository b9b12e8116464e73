/*
 * Pairs one yield id with its list of balances; the raw balances response holds these as its
 * items.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzGetBalancesItem(
    val yieldId: String,
    val balances: List<YieldXyzBalance>,
)
