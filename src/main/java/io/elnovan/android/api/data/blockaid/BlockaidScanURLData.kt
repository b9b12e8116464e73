/*
 * Wraps a URL scan reply in the single field rawResponse.
 */
package io.elnovan.android.api.data.blockaid

data class BlockaidScanURLData(
    val rawResponse: BlockaidScanURLRawResponse
)
