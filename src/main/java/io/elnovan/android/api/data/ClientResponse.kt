/*
 * Immutable client response whose environment and ejectedAt may be null, while metadata and the
 * wallets list are always present.
 */
package io.elnovan.android.api.data

data class ClientResponse(
    val id: String,
    val custodian: ClientResponseCustodian,
    val createdAt: String,
    val environment: ClientResponseEnvironment?,
    val ejectedAt: String?,
    val isAccountAbstracted: Boolean,
    val metadata: ClientResponseMetadata,
    val wallets: List<ClientResponseWallet>,
)
