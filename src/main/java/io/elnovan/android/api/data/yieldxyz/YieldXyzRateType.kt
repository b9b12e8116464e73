/*
 * Lists the kinds of rate a reward rate can carry, plus UNKNOWN.
 */
package io.elnovan.android.api.data.yieldxyz

enum class YieldXyzRateType {
    APR,
    APY,
    UNKNOWN
}
