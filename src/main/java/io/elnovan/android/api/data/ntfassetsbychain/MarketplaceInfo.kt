/*
 * Holds one marketplace's IDs and links for an NFT; verified and floorPrice may be null.
 */
package io.elnovan.android.api.data.ntfassetsbychain

data class MarketplaceInfo(
    val marketplaceId: String,
    val marketplaceName: String,
    val marketplaceCollectionId: String,
    val nftUrl: String,
    val collectionUrl: String,
    val verified: Boolean?,
    val floorPrice: MarketplaceFloorPrice?,
)
