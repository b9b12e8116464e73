/*
 * A sealed exception hierarchy for delegation submission, in which each subclass fixes its own
 * message, so callers tell failures apart by type rather than by text.
 */
package io.elnovan.android.delegations

// ---------------------------------------------------------------------------
// Errors
// ---------------------------------------------------------------------------

sealed class DelegationsError(message: String) : Exception(message) {

  /**
   * The message names both ways to supply a signer.
   */
  class NoSignerConfigured : DelegationsError(
    "[Delegations] No signer configured. " +
      "Call setSignAndSendTransaction() on the instance or pass signAndSendTransaction in options."
  )

  class NoTransactions : DelegationsError(
    "No transactions in delegation response."
  )

  /**
   * index and chainId appear only in the message, not as readable properties.
   */
  class InvalidTransactionHash(
    index: Int,
    chainId: String
  ) : DelegationsError(
    "Invalid transaction hash returned from signAndSendTransaction at index $index for chain $chainId."
  )
}
