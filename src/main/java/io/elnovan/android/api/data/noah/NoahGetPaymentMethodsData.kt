/*
 * Carries one list of payment methods plus an optional page token, which is null by default.
 */
package io.elnovan.android.api.data.noah

data class NoahGetPaymentMethodsData(
    val paymentMethods: List<NoahPaymentMethod>,
    val pageToken: String? = null
)
