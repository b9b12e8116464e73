/*
 * Enumerates the kinds of timing strategy; minWaitTime is the only constant.
 */
package io.elnovan.android.api.data.lifi

enum class LifiTimingStrategyType {
    minWaitTime
}
