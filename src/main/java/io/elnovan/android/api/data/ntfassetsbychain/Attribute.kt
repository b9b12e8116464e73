/*
 * Holds one asset trait: its type, value and optional display type.
 */
package io.elnovan.android.api.data.ntfassetsbychain

data class Attribute(
    val traitType: String,
    val value: String,
    val displayType: String?
)
