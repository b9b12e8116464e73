/*
 * Describes a payment method: id, category, country and display details are always required, while
 * customer, capabilities, holder and issuer data may be null.
 */
package io.elnovan.android.api.data.noah

data class NoahPaymentMethod(
    val id: String,
    val paymentMethodCategory: String,
    val country: String,
    val displayDetails: NoahPaymentMethodDisplayDetails,
    val customerId: String? = null,
    val capabilities: NoahPaymentMethodCapabilities? = null,
    val accountHolderDetails: NoahAccountHolderDetails? = null,
    val issuerDetails: NoahIssuerDetails? = null,
)
