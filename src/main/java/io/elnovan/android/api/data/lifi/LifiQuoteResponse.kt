/*
 * Holds a quote reply; data and error both default to null.
 */
package io.elnovan.android.api.data.lifi

data class LifiQuoteResponse(
    val data: LifiQuoteData? = null,
    val error: String? = null
)
