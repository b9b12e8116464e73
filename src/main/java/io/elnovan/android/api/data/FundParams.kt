/*
 * Pairs an amount and a token, both kept as Strings.
 */
package io.elnovan.android.api.data

data class FundParams(
    val amount: String,
    val token: String
)
