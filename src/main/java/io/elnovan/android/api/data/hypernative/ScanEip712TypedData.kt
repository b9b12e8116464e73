/*
 * Holds EIP-712 typed data: struct definitions keyed by name, signing domain, and loosely typed
 * message values.
 */
package io.elnovan.android.api.data.hypernative

data class ScanEip712TypedData(
    val primaryType: String,
    val types: Map<String, List<ScanEip712TypeProperty>>,
    val domain: ScanEip712Domain,
    val message: Map<String, Any?>,
)
