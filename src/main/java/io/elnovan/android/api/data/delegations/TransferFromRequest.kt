/*
 * Requires chain, token, sender, recipient and amount, all as non-null strings.
 */
package io.elnovan.android.api.data.delegations

data class TransferFromRequest(
    val chain: String,
    val token: String,
    val fromAddress: String,
    val toAddress: String,
    val amount: String
)
