/*
 * Holds one asset's incoming and outgoing entries as untyped maps.
 */
package io.elnovan.android.api.data

/**
 * The in property is backticked because in is a Kotlin keyword.
 */
data class BlockaidAssetDiff(
    val asset: Map<String, Any>,
    val `in`: List<Map<String, Any>>,
    val out: List<Map<String, Any>>
)
