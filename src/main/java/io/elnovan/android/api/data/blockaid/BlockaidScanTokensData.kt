/*
 * Wraps a token scan reply in the single field rawResponse.
 */
package io.elnovan.android.api.data.blockaid

data class BlockaidScanTokensData(
    val rawResponse: BlockaidScanTokensRawResponse
)
