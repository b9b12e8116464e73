/*
 * Combines nested contract, id, token URI and metadata objects with a media list, and keeps
 * balance and timeLastUpdated as plain strings.
 */
package io.elnovan.android.api.data

data class NFT (
    val contract: Contract,
    val id: TokenId,
    val balance: String,
    val title: String,
    val description: String,
    val tokenUri: TokenUri,
    val media: List<Media>,
    val metadata: Metadata,
    val timeLastUpdated: String,
    val contractMetadata: ContractMetadata,
)
