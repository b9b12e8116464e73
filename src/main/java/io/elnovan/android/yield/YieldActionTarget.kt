/*
 * Chooses a yield either by its id or by a chain and token pair.
 */
package io.elnovan.android.yield

sealed class YieldActionTarget {
    data class ByYieldId(val yieldId: String) : YieldActionTarget()
    data class ByChainAndToken(val chain: String, val token: String) : YieldActionTarget()
}
