/*
 * Carries a list of payout channels plus an optional page token, which is null by default.
 */
package io.elnovan.android.api.data.noah

data class NoahGetPayoutChannelsData(
    val items: List<NoahChannel>,
    val pageToken: String? = null
)
