/*
 * Holds bank payment-method details with crypto currency, network and fee; the first six fields
 * are required, the rest default to null.
 */
package io.elnovan.android.api.data.noah

data class NoahBankDetails(
    val paymentMethodId: String,
    val paymentMethodType: String,
    val accountNumber: String,
    val cryptoCurrency: String,
    val network: String,
    val fee: NoahFeeDetails,
    val accountHolderName: String? = null,
    val bankCode: String? = null,
    val bankName: String? = null,
    val bankAddress: NoahBankAddress? = null,
    val reference: String? = null,
    val relatedPaymentMethods: List<NoahBankToAddressRelatedPaymentMethod>? = null
)
