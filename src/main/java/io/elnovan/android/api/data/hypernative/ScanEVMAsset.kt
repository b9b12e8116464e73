/*
 * Describes one asset; only evmChainId and alias are optional, defaulting to null.
 */
package io.elnovan.android.api.data.hypernative

data class ScanEVMAsset(
    val chain: String,
    val evmChainId: String? = null,
    val address: String,
    val type: String,
    val involvementTypes: List<String>,
    val alias: String? = null,
    val tag: String,
)
