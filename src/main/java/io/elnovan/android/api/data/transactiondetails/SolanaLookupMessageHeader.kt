/*
 * Carries Solana message header counts; every field is nullable and defaults to null.
 */
package io.elnovan.android.api.data.transactiondetails

data class SolanaLookupMessageHeader(
    val numReadonlySignedAccounts: Int? = null,
    val numReadonlyUnsignedAccounts: Int? = null,
    val numRequiredSignatures: Int? = null,
)
