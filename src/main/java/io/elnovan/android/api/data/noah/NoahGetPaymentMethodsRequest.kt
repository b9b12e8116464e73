/*
 * Holds the filters for listing payment methods; every field is optional and defaults to null.
 */
package io.elnovan.android.api.data.noah

data class NoahGetPaymentMethodsRequest(
    val pageSize: Int? = null,
    val pageToken: String? = null,
    val capability: NoahPaymentMethodCapability? = null
)
