package io.elnovan.android.api.data.lifi

/**
 * Filtered route with the reason it was filtered.
 */
data class LifiFilteredRoute(
    val overallPath: String? = null,
    val reason: String? = null
)
