package io.elnovan.android.api.data.yieldxyz

/**
 * The response data wrapper for YieldXYZ manageYield API.
 */
data class YieldXyzManageYieldData(
    val rawResponse: YieldXyzManageYieldRawResponse
)
