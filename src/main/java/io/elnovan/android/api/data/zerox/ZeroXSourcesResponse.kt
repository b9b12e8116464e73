/*
 * Either data or error may be present; each is null when omitted.
 */
package io.elnovan.android.api.data.zerox

data class ZeroXSourcesResponse(
	val data: ZeroXSourcesData? = null,
	val error: String? = null,
)
