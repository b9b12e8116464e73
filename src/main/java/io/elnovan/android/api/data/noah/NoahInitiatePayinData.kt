/*
 * Pairs a payin identifier with its bank details, and both are required.
 */
package io.elnovan.android.api.data.noah

data class NoahInitiatePayinData(
    val payinId: String,
    val bankDetails: NoahBankDetails
)
