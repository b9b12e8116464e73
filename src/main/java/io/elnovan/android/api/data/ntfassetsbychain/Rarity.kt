/*
 * Holds a rank and a score, either of which may be null, so callers must handle a missing value.
 */
package io.elnovan.android.api.data.ntfassetsbychain

data class Rarity(
   val rank: Int?,
   val score: Double?
)
