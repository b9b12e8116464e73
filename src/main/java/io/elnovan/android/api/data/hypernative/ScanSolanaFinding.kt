/*
 * Describes one scan finding with its severity; details and related assets may be null.
 */
package io.elnovan.android.api.data.hypernative

data class ScanSolanaFinding(
    val typeId: String,
    val title: String,
    val description: String,
    val details: String? = null,
    val severity: String,
    val relatedAssets: List<ScanSolanaAsset>? = null
)
