/*
 * Wraps one required ZeroXSourcesRawResponse as the sources payload.
 */
package io.elnovan.android.api.data.zerox

data class ZeroXSourcesData(
	val rawResponse: ZeroXSourcesRawResponse
)
