/*
 * Holds a slot number as a Long and an API version string.
 */
package io.elnovan.android.provider.data

data class SolGetLatestBlockhashContext(
  val slot: Long,
  val apiVersion: String
)
