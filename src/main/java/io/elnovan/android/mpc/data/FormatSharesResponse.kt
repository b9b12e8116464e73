/*
 * Pairs optional formatted shares with an optional error, and neither field is required.
 */
package io.elnovan.android.mpc.data

data class FormatSharesResponse(
    val data: FormattedShares?,
    val error: FormatSharesResponseError?,
)
