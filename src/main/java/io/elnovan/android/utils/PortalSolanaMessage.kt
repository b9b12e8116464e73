/*
 * Holds compiled transfer message fields, copied from a Solana message by prepareSolanaRequest.
 */
package io.elnovan.android.utils

data class PortalSolanaMessage (
    val accountKeys: List<String>,
    val header: PortalSolanaHeader,
    val recentBlockhash: String,
    val instructions: List<PortalSolanaInstruction>
)
