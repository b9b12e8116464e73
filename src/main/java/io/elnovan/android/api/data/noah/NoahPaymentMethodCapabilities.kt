/*
 * Three boolean flags stating which payout and payin directions a method supports.
 */
package io.elnovan.android.api.data.noah

data class NoahPaymentMethodCapabilities(
    val payoutFrom: Boolean,
    val payinTo: Boolean,
    val payoutTo: Boolean,
)
