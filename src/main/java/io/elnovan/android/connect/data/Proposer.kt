/*
 * Pairs a public key string with the proposer's Metadata, both non-null.
 */
package io.elnovan.android.connect.data

data class Proposer(
    val publicKey: String,
    val metadata: Metadata,
)
