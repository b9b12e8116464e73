/*
 * Carries a required list of source strings plus a required zid string.
 */
package io.elnovan.android.api.data.zerox

data class ZeroXSourcesRawResponse(
	val sources: List<String>,
	val zid: String
)
