/*
 * Bundles the outcome of a trade: the submitted transaction hashes, the executed steps, and the
 * route chosen.
 */
package io.elnovan.android.api.data.lifi

data class LifiTradeAssetResult(
    /**
     * Array of transaction hashes
     */
    val hashes: List<String>,

    /**
     * The steps that get executed on-chain to perform the route
     */
    val steps: List<LifiStep>,

    /**
     * The route that best fulfills the transfer request
     */
    val route: LifiRoute
)
