/*
 * Token scan request for one chain, with metadata optional and null by default.
 */
package io.elnovan.android.api.data.blockaid

data class BlockaidScanTokensRequest(
    val chain: String,
    val tokens: List<String>,
    val metadata: BlockaidTokenMetadata? = null
)
