/*
 * Holds an optional validator list beside an optional YieldXyzGetValidatorsRawResponse, both null
 * by default.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzGetValidatorsData(
    val validators: List<YieldXyzValidator>? = null,
    val rawResponse: YieldXyzGetValidatorsRawResponse? = null
)
