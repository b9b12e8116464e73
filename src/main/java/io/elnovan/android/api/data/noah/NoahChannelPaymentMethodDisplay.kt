/*
 * Groups a payment method's id, type and details, with optional holder and issuer details that
 * default to null.
 */
package io.elnovan.android.api.data.noah

data class NoahChannelPaymentMethodDisplay (
    val id: String,
    val paymentMethodType: String,
    val details: NoahPaymentMethodDisplayDetails,
    val accountHolderDetails: NoahAccountHolderDetails? = null,
    val issuerDetails: NoahIssuerDetails? = null
)
