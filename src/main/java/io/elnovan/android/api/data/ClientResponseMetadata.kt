/*
 * Wraps the per-namespace metadata in one immutable value; data-class equality compares that
 * single field.
 */
package io.elnovan.android.api.data

data class ClientResponseMetadata(
    val namespaces: ClientResponseMetadataNamespaces
)
