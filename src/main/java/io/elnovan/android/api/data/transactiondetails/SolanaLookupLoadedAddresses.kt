/*
 * Read-only and writable address lists loaded for a Solana transaction; either may be null.
 */
package io.elnovan.android.api.data.transactiondetails

data class SolanaLookupLoadedAddresses(
    val readonly: List<String>? = null,
    val writable: List<String>? = null,
)
