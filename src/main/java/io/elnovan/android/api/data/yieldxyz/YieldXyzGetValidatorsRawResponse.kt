/*
 * Holds two separate optional validator lists, items and validators, plus optional limit, offset
 * and total integers, all defaulting to null.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzGetValidatorsRawResponse(
    val items: List<YieldXyzValidator>? = null,
    val validators: List<YieldXyzValidator>? = null,
    val limit: Int? = null,
    val offset: Int? = null,
    val total: Int? = null
)
