package io.elnovan.android.api.data.noah

/**
 * Response envelope for the get Noah payout quote endpoint.
 */
data class NoahGetPayoutQuoteResponse(
  val data: NoahGetPayoutQuoteData,
  val metadata: Map<String, Any>? = null
)
