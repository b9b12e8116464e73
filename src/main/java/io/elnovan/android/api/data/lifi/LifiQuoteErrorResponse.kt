package io.elnovan.android.api.data.lifi

/**
 * Error response from the LiFi API.
 */
data class LifiQuoteErrorResponse(
    val message: String,
    val errors: LifiUnavailableRoutes? = null,
)
