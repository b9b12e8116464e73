/*
 * Describes a route as optional lists of fills and tokens, each null when absent.
 */
package io.elnovan.android.api.data.zerox

data class ZeroXRoute(
    val fills: List<ZeroXFill>? = null,
    val tokens: List<ZeroXRouteToken>? = null,
)
