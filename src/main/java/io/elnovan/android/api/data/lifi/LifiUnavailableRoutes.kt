/*
 * Groups routes that were filtered out or that failed; either list may be null.
 */
package io.elnovan.android.api.data.lifi

data class LifiUnavailableRoutes(
    val filteredOut: List<LifiFilteredRoute>? = null,
    val failed: List<LifiFailedRoute>? = null
)
