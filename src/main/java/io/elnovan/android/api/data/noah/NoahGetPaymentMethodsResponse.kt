/*
 * Wraps the payment methods page together with an optional untyped metadata map.
 */
package io.elnovan.android.api.data.noah

data class NoahGetPaymentMethodsResponse(
    val data: NoahGetPaymentMethodsData,
    val metadata: Map<String, Any>? = null
)
