package io.elnovan.android.api.data.noah

/**
 * KYC initiation response data.
 */
data class NoahInitiateKycData(
  val hostedUrl: String
)
