/*
 * Holds the returned routes, and unavailableRoutes defaults to null when it is not given.
 */
package io.elnovan.android.api.data.lifi

data class LifiRoutesRawResponse(
    val routes: List<LifiRoute>,
    val unavailableRoutes: LifiUnavailableRoutes? = null
)
