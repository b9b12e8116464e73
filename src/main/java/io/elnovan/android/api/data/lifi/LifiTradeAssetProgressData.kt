/*
 * Payload sent with each progress status; every field defaults to null, so an event sets only what
 * applies to it.
 */
package io.elnovan.android.api.data.lifi

data class LifiTradeAssetProgressData(
    val routeIndex: Int? = null,
    val stepIndex: Int? = null,
    val totalSteps: Int? = null,
    val route: LifiRoute? = null,
    val step: LifiStep? = null,
    val txHash: String? = null,
    val lifiStatus: LifiStatusRawResponse? = null,
    val errorMessage: String? = null
)
