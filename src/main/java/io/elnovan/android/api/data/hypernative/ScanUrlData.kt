/*
 * Holds exactly one ScanUrlRawResponse, which has no default and cannot be null.
 */
package io.elnovan.android.api.data.hypernative

data class ScanUrlData(
    val rawResponse: ScanUrlRawResponse,
)
