/*
 * Holds optional tax metadata for buyToken and sellToken, each null when absent.
 */
package io.elnovan.android.api.data.zerox

data class ZeroXTokenMetadata(
	val buyToken: ZeroXTokenTaxMetadata? = null,
	val sellToken: ZeroXTokenTaxMetadata? = null,
)
