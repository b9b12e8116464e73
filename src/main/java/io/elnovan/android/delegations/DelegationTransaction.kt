/*
 * A sealed hierarchy, so a signAndSendTransaction callback can match both payload kinds
 * exhaustively with when.
 */
package io.elnovan.android.delegations

import io.elnovan.android.api.data.delegations.ConstructedEipTransaction

/**
 * Platform-specific payload passed to a signAndSendTransaction callback.
 * EVM receives a constructed transaction to sign and broadcast.
 * Solana receives an encoded transaction to sign and submit.
 */
sealed class DelegationTransaction {
  /**
   * Wraps the ConstructedEipTransaction as a single immutable property.
   */
  data class Evm(
    val transaction: ConstructedEipTransaction
  ) : DelegationTransaction()

  /**
   * Data class equality compares only the encoded string.
   */
  data class Solana(
    /** Encoded Solana transaction ready to be signed and sent. */
    val encodedTransaction: String
  ) : DelegationTransaction()
}
