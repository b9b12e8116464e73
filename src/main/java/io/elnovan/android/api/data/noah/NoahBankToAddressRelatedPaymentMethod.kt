/*
 * Pairs a payment method's id and type with its fee and optional bank details.
 */
package io.elnovan.android.api.data.noah

data class NoahBankToAddressRelatedPaymentMethod(
    val paymentMethodId: String,
    val paymentMethodType: String,
    val fee: NoahFeeDetails,
    val details: NoahBankToAddressRelatedPaymentMethodDetails? = null
)
