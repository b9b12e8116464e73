/*
 * NFT scan reply in which data and error are both optional and default to null.
 */
package io.elnovan.android.api.data.hypernative

data class ScanNftsResponse(
    val data: ScanNftsData? = null,
    val error: String? = null,
)
