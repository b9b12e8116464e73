/*
 * One delegate's address paired with its amount, kept as delegateAmount and as a raw string.
 */
package io.elnovan.android.api.data.delegations

data class DelegationStatus(
    val address: String,
    val delegateAmount: String,
    val delegateAmountRaw: String
)
