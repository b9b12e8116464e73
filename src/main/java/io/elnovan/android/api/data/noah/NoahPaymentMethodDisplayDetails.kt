/*
 * Holds how a payment method is displayed; only type is required, and every other field defaults
 * to null.
 */
package io.elnovan.android.api.data.noah

data class NoahPaymentMethodDisplayDetails(
    val type: String,
    val accountNumber: String? = null,
    val bankCode: String? = null,
    val bankAddress: NoahBankAddress? = null,
    val last4: String? = null,
    val scheme: String? = null,
    val identifierType: String? = null,
    val identifier: String? = null,
)
