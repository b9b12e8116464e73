/*
 * Nullable USD in, out and total; backticks allow the keyword in.
 */
package io.elnovan.android.api.data.blockaid

data class BlockaidSolanaTotalUsdDiff(
    val `in`: Double?,
    val out: Double?,
    val total: Double?
)
