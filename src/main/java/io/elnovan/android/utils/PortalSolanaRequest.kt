/*
 * Wraps a message; signatures stays null when built by prepareSolanaRequest.
 */
package io.elnovan.android.utils

data class PortalSolanaRequest(
    var signatures: List<String>? = null,
    val message: PortalSolanaMessage
)
