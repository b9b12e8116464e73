/*
 * Default yield entry whose yieldId and opportunity both default to null.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzDefaultYieldEntry(
    val yieldId: String? = null,
    val opportunity: YieldXyzOpportunity? = null,
)
