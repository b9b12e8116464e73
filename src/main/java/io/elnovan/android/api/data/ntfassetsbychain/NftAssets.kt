/*
 * Describes one NFT by ID, chain, contract and token; lastSale and floorPrice may be null, while
 * the other nested objects are required.
 */
package io.elnovan.android.api.data.ntfassetsbychain

data class NftAssets(
    val nftId: String,
    val name: String,
    val description: String,
    val imageUrl: String,
    val chainId: String,
    val contractAddress: String,
    val tokenId: String,
    val collection: Collection,
    val lastSale: LastSale?,
    val rarity: Rarity,
    val floorPrice: FloorPrice?,
    val detailedInfo: DetailedInfo,
)
