/*
 * Scan reply with optional data and error fields, both null by default.
 */
package io.elnovan.android.api.data.hypernative

data class ScanAddressesResponse(
    val data: ScanAddressesData? = null,
    val error: String? = null,
)
