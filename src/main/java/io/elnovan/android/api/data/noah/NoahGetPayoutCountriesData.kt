/*
 * Holds payout countries as a map from each string key to a list of strings.
 */
package io.elnovan.android.api.data.noah

data class NoahGetPayoutCountriesData(
    val countries: Map<String, List<String>>,
)
