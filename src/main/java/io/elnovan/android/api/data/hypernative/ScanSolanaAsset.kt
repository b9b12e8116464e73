/*
 * Describes one asset named in a Solana scan result; evmChainId and alias are optional and default
 * to null.
 */
package io.elnovan.android.api.data.hypernative

data class ScanSolanaAsset(
    val chain: String,
    val evmChainId: String? = null,
    val address: String,
    val type: String,
    val involvementTypes: List<String>,
    val alias: String? = null,
    val tag: String
)
