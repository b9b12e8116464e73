/*
 * Pairs the payout-countries data with optional, untyped metadata that defaults to null.
 */
package io.elnovan.android.api.data.noah

data class NoahGetPayoutCountriesResponse(
    val data: NoahGetPayoutCountriesData,
    val metadata: Map<String, Any>? = null,
)
