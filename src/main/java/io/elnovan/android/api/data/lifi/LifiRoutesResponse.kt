package io.elnovan.android.api.data.lifi

/**
 * LiFi routes response
 */
data class LifiRoutesResponse(
    val data: LifiRoutesData? = null,
    val error: String? = null
)
