/*
 * A flagged interaction record; each field defaults to null when omitted.
 */
package io.elnovan.android.api.data.hypernative

data class ScanAddressesFlaggedInteraction(
    val address: String? = null,
    val chain: String? = null,
    val evmChainId: String? = null,
)
