package io.elnovan.android.api.data.blockaid

/**
 * Represents various sorts of features used to score the contract. Refer to Blockaid's docs
 * for the full list.
 *
 * @property score Score of the feature
 * @property threshold Threshold beyond which the feature is considered malicious
 * @property features Map showcasing the risk of a particular feature
 */
data class BlockaidAttackType(
  val score: String?,
  val threshold: String?,
  val features: Map<String, String>?,
)
