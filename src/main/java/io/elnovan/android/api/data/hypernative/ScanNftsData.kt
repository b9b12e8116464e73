/*
 * Top-level scan payload whose only field is the raw NFT scan response.
 */
package io.elnovan.android.api.data.hypernative

data class ScanNftsData(
    val rawResponse: ScanNftsRawResponse,
)
