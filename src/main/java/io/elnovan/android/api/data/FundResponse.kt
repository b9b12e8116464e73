/*
 * Holds an optional data payload, a required metadata object and an optional error string.
 */
package io.elnovan.android.api.data

data class FundResponse(
    val data: FundResponseData?,
    val metadata: FundResponseMetadata,
    val error: String?
)
