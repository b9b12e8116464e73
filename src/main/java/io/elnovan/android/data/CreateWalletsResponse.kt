/*
 * Holds an Ethereum address and a Solana address, both as plain strings.
 */
package io.elnovan.android.data

data class CreateWalletsResponse(
    val ethereumAddress: String,
    val solanaAddress: String
)
