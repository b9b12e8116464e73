package io.elnovan.android.api.data.blockaid

/**
 * @property score Contract's score for a particular type of attack
 * @property threshold Threshold score beyond which a contract is deemed malicious
 */
data class BlockaidAttackEntry(
  val score: Int?,
  val threshold: Int?,
)
