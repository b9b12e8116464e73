/*
 * Groups the recipient, token and amount as required strings to request a built transaction.
 */
package io.elnovan.android.api.data.buildtransaction

data class BuildTransactionParam(
    val to: String,
    val token: String,
    val amount: String
)
