/*
 * Raw NFT scan outcome, made of a required success flag, optional result content and optional
 * error text.
 */
package io.elnovan.android.api.data.hypernative

data class ScanNftsRawResponse(
    val success: Boolean,
    val data: ScanNftsDataContent? = null,
    val error: String? = null,
)
