/*
 * Holds the three count bytes of a compiled Solana message header.
 */
package io.elnovan.android.utils

data class PortalSolanaHeader(
    val numRequiredSignatures: Byte,
    val numReadonlySignedAccounts: Byte,
    val numReadonlyUnsignedAccounts: Byte
)
