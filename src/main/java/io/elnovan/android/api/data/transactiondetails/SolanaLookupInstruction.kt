/*
 * One Solana instruction, with its accounts and program given as integer indices; every field may
 * be null.
 */
package io.elnovan.android.api.data.transactiondetails

data class SolanaLookupInstruction(
    val accounts: List<Int>? = null,
    val data: String? = null,
    val programIdIndex: Int? = null,
    val stackHeight: Int? = null,
)
