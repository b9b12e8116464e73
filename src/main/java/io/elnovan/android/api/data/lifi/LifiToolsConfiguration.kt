/*
 * Holds optional allow, deny and prefer lists of strings, each null unless given.
 */
package io.elnovan.android.api.data.lifi

data class LifiToolsConfiguration (
    val allow: List<String>? = null,
    val deny: List<String>? = null,
    val prefer: List<String>? = null
)
