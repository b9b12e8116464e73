/*
 * One token balance held by an address; pendingActions defaults to empty, while amountUsd and
 * isEarning may be null.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzBalance(
    val address: String,
    val amount: String,
    val amountRaw: String,
    val type: String,
    val token: YieldXyzBalanceToken,
    val pendingActions: List<YieldXyzBalancePendingAction> = emptyList(),
    val amountUsd: String? = null,
    val isEarning: Boolean? = null,
)
