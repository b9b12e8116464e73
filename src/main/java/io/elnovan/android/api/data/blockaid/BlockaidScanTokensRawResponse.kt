/*
 * Token scan results, each stored as a BlockaidTokenResult under a string key.
 */
package io.elnovan.android.api.data.blockaid

data class BlockaidScanTokensRawResponse(
    val results: Map<String, BlockaidTokenResult>
)
