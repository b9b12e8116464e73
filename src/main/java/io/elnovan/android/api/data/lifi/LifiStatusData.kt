package io.elnovan.android.api.data.lifi

/**
 * LiFi status data
 */
data class LifiStatusData(
    val rawResponse: LifiStatusRawResponse
)
