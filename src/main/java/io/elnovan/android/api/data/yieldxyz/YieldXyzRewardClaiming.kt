/*
 * Lists the reward claiming modes, auto or manual, plus an UNKNOWN value.
 */
package io.elnovan.android.api.data.yieldxyz

enum class YieldXyzRewardClaiming {
    auto,
    manual,
    UNKNOWN
}
