/*
 * Result of a submission, holding the returned hashes as a list.
 */
package io.elnovan.android.delegations

data class DelegationSubmitResult(
  val hashes: List<String>
)
