/*
 * Holds a transaction's sender and recipient; data and value default to null when omitted.
 */
package io.elnovan.android.api.data.delegations

data class ConstructedEipTransaction(
    val from: String,
    val to: String,
    val data: String? = null,
    val value: String? = null
)
