package io.elnovan.android.api.data.yieldxyz

/**
 * The request to get yields from YieldXYZ API.
 */
data class YieldXyzGetYieldsRequest(
    val offset: Int? = null,
    val limit: Int? = null,
    val network: String? = null,
    val yieldId: String? = null,
    val type: YieldXyzMechanicsType? = null,
    val hasCooldownPeriod: Boolean? = null,
    val hasWarmupPeriod: Boolean? = null,
    val token: String? = null,
    val inputToken: String? = null,
    val provider: String? = null,
    val search: String? = null,
    val sort: YieldXyzGetYieldsSort? = null
)
