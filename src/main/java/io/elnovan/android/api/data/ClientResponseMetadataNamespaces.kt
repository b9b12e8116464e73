/*
 * Holds metadata for two namespaces: eip155 is always required, while solana is nullable and may
 * be absent.
 */
package io.elnovan.android.api.data

data class ClientResponseMetadataNamespaces(
    val eip155: ClientResponseNamespaceMetadataItem,
    val solana: ClientResponseNamespaceMetadataItem?,
)
