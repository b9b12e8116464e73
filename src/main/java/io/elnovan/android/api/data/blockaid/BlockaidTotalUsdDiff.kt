/*
 * Holds USD totals as nullable strings; backticks let the keyword in name a property.
 */
package io.elnovan.android.api.data.blockaid

data class BlockaidTotalUsdDiff(
    val `in`: String?,
    val out: String?,
    val total: String?
)
