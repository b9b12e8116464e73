/*
 * Scan result carrying data or an error message, both nullable and defaulting to null.
 */
package io.elnovan.android.api.data.hypernative

data class ScanEVMResponse(
    val data: ScanEVMData? = null,
    val error: String? = null,
)
