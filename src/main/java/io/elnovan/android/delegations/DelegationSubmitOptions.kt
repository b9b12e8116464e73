package io.elnovan.android.delegations

/**
 * Optional configuration for submitting delegation transactions.
 */
data class DelegationSubmitOptions(
  val signAndSendTransaction: (suspend (
    transaction: DelegationTransaction,
    chainId: String
  ) -> String)? = null,
  val onProgress: ((DelegationSubmitProgress) -> Unit)? = null
)
