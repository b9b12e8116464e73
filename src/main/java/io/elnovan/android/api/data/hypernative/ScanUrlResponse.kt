/*
 * Result holder whose data and error fields are both optional and default to null.
 */
package io.elnovan.android.api.data.hypernative

data class ScanUrlResponse(
        val data: ScanUrlData? = null,
        val error: String? = null
)
