/*
 * Wraps one required raw response and carries no other fields.
 */
package io.elnovan.android.api.data.hypernative

data class ScanEVMData(
    val rawResponse: ScanEVMRawResponse
)
