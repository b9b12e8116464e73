/*
 * Holds optional collection links and banner image plus required owner, NFT and quantity counts.
 */
package io.elnovan.android.api.data.ntfassetsbychain

data class ExtendedCollectionInfo(
    val bannerImageUrl: String?,
    val externalUrl: String?,
    val twitterUsername: String?,
    val discordUrl: String?,
    val instagramUsername: String?,
    val mediumUsername: String?,
    val telegramUrl: String?,
    val distinctOwnerCount: Int,
    val distinctNftCount: Int,
    val totalQuantity: Int
)
