/*
 * Needs a chainId; zeroXApiKey is null unless the caller passes one.
 */
package io.elnovan.android.api.data.zerox

data class ZeroXSourcesRequest(
	val chainId: String,
	val zeroXApiKey: String? = null,
)
