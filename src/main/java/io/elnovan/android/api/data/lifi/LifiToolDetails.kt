/*
 * Holds optional descriptive details for a tool, each field nullable and defaulting to null.
 */
package io.elnovan.android.api.data.lifi

data class LifiToolDetails (
    val key: String? = null,
    val name: String? = null,
    val logoURI: String? = null,
    val webUrl: String? = null,
)
