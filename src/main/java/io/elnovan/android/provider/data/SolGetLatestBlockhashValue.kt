/*
 * Immutable value pairing a blockhash string with a Long block height.
 */
package io.elnovan.android.provider.data

/**
 * As a data class, equality and hashCode compare both fields.
 */
data class SolGetLatestBlockhashValue(
    val blockhash: String,
    val lastValidBlockHeight: Long
)
