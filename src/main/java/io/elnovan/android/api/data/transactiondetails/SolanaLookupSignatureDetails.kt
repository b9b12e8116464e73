/*
 * Holds one signature's status details; error is typed Any, so any value or null fits.
 */
package io.elnovan.android.api.data.transactiondetails

data class SolanaLookupSignatureDetails(
    val blockTime: Int? = null,
    val confirmationStatus: String? = null,
    val error: Any? = null,
    val memo: String? = null,
    val signature: String? = null,
    val slot: Int? = null,
)
