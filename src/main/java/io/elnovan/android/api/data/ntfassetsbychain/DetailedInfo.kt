/*
 * Groups an asset's counts, attributes, owners, marketplace entries and media with its extended
 * collection data.
 */
package io.elnovan.android.api.data.ntfassetsbychain

data class DetailedInfo(
    val ownerCount: Int,
    val tokenCount: Int,
    val createdDate: String?,
    val attributes: List<Attribute>,
    val owners: List<Owner>,
    val extendedCollectionInfo: ExtendedCollectionInfo,
    val extendedSaleInfo: ExtendedSaleInfo?,
    val marketplaceInfo: List<MarketplaceInfo>,
    val mediaInfo: MediaInfo
)
