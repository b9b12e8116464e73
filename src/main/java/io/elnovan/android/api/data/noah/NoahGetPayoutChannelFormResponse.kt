/*
 * Wraps the payout channel form data together with an optional untyped metadata map.
 */
package io.elnovan.android.api.data.noah

data class NoahGetPayoutChannelFormResponse(
    val data: NoahGetPayoutChannelFormData,
    val metadata: Map<String, Any>? = null
)
