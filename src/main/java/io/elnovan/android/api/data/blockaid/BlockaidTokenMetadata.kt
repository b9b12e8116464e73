/*
 * Token metadata that holds only an optional domain, defaulting to null.
 */
package io.elnovan.android.api.data.blockaid

data class BlockaidTokenMetadata(
    val domain: String? = null,
)
