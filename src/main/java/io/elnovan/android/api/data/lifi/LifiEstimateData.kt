/*
 * Optional details for an estimate: a bid, its signature and several fee amounts kept as strings,
 * all defaulting to null.
 */
package io.elnovan.android.api.data.lifi

data class LifiEstimateData(
    val bid: LifiBid? = null,
    val bidSignature: String? = null,
    val gasFeeInReceivingToken: String? = null,
    val totalFee: String? = null,
    val metaTxRelayerFee: String? = null,
    val routerFee: String? = null
)
