/*
 * Immutable finding record; only details and related assets default to null, and every other field
 * is required.
 */
package io.elnovan.android.api.data.hypernative

data class ScanEVMFinding(
    val typeId: String,
    val title: String,
    val description: String,
    val details: String? = null,
    val severity: String,
    val relatedAssets: List<ScanEVMAsset>? = null
)
