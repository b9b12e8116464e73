package io.elnovan.android.api.data.noah

/**
 * Request body for Noah KYC initiation.
 */
data class NoahInitiateKycRequest(
  val returnUrl: String,
  val fiatOptions: List<NoahFiatOption>? = null,
  val customerType: NoahCustomerType? = null,
  val metadata: Map<String, Any>? = null,
  val form: Map<String, Any>? = null
)
