package io.elnovan.android.api.data.blockaid

/**
 * @property before Native token balance of the wallet before the transaction is simulated
 * @property after Native token balance of the wallet after the transaction is simulated
 */
data class BlockaidBalanceChanges(
  val before: BlockaidBalanceState?,
  val after: BlockaidBalanceState?,
)
