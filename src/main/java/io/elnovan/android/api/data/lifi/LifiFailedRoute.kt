/*
 * Describes a failed route as an overall path plus per-subpath errors keyed by string.
 */
package io.elnovan.android.api.data.lifi

data class LifiFailedRoute(
    val overallPath: String? = null,
    val subpaths: Map<String, LifiSubpathError>? = null
)
