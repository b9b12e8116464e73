/*
 * Every field, including the numeric exposurePortion, is optional and defaults to null.
 */
package io.elnovan.android.api.data.hypernative

data class ScanAddressesExposure(
    val exposurePortion: Double? = null,
    val source: String? = null,
    val title: String? = null,
    val category: String? = null,
)
