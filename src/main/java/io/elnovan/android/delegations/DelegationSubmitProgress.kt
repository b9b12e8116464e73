/*
 * Progress snapshot passed to onProgress; hash defaults to null when absent.
 */
package io.elnovan.android.delegations

data class DelegationSubmitProgress(
  val step: DelegationSubmitStep,
  val index: Int,
  val total: Int,
  val hash: String? = null
)
