/*
 * Combines a SolGetLatestBlockhashContext with its value object into one result.
 */
package io.elnovan.android.provider.data

data class SolGetLatestBlockhashResult(
  val context: SolGetLatestBlockhashContext,
  val value: SolGetLatestBlockhashValue
)
