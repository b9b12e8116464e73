/*
 * Groups a quote's allowance target, cost and transaction parameters in mutable fields.
 */
package io.elnovan.android.swaps.data

import io.elnovan.android.provider.data.EthTransactionParam

data class Quote(
    var allowanceTarget: String,
    var cost: Double,
    var transaction: EthTransactionParam
)
