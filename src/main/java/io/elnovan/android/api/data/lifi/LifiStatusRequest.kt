package io.elnovan.android.api.data.lifi

/**
 * LiFi status request parameters
 */
data class LifiStatusRequest(
    val txHash: String,
    val bridge: LifiStatusBridge? = null,
    val fromChain: String? = null,
    val toChain: String? = null
)
