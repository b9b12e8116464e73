/*
 * Stages reported in DelegationSubmitProgress.step; only these two values exist.
 */
package io.elnovan.android.delegations

enum class DelegationSubmitStep {
  SIGNING,
  SUBMITTED
}
