/*
 * Pairs the payout-channel result data with optional, untyped metadata that defaults to null.
 */
package io.elnovan.android.api.data.noah

data class NoahGetPayoutChannelsResponse(
    val data: NoahGetPayoutChannelsData,
    val metadata: Map<String, Any>? = null,
)
