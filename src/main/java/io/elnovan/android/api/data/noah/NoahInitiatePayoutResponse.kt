/*
 * Wraps the payout initiation payload with an optional, loosely typed metadata map.
 */
package io.elnovan.android.api.data.noah

data class NoahInitiatePayoutResponse(
    val data: NoahInitiatePayoutData,
    val metadata: Map<String, Any>? = null,
)
