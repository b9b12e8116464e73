/*
 * Describes one timing strategy; every field is nullable and defaults to null, so any subset may
 * be set.
 */
package io.elnovan.android.api.data.lifi

data class LifiTimingStrategy (
    val strategy: LifiTimingStrategyType? = null,
    val minWaitTimeMs: Int? = null,
    val startingExpectedResults: Int? = null,
    val reduceEveryMs: Int? = null,
)
