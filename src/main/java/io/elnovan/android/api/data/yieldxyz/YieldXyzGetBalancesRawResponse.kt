/*
 * Carries per-yield balance items plus error messages, which default to an empty list.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzGetBalancesRawResponse(
    val items: List<YieldXyzGetBalancesItem>,
    val errors: List<String> = emptyList(),
)
