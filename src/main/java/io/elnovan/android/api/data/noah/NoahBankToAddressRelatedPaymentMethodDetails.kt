/*
 * Holds a bank account number and bank code, each null when absent.
 */
package io.elnovan.android.api.data.noah

data class NoahBankToAddressRelatedPaymentMethodDetails(
    val accountNumber: String? = null,
    val bankCode: String? = null
)
