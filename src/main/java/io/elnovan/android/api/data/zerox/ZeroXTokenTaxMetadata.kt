/*
 * Holds three optional tax values as strings, each null when not supplied.
 */
package io.elnovan.android.api.data.zerox

data class ZeroXTokenTaxMetadata(
	val buyTaxBps: String? = null,
	val sellTaxBps: String? = null,
	val transferTaxBps: String? = null,
)
