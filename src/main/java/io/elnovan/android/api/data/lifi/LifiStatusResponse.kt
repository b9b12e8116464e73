package io.elnovan.android.api.data.lifi

/**
 * LiFi status response
 */
data class LifiStatusResponse(
    val data: LifiStatusData? = null,
    val error: String? = null
)
