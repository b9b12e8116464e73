/*
 * Immutable collection metadata record; image, floor price and social links may be null, while the
 * other fields are required strings.
 */
package io.elnovan.android.api.data

data class OpenSeaMetadata (
    val collectionName: String,
    val safelistRequestStatus: String,
    val imageUrl: String?,
    val description: String,
    val externalUrl: String,
    val lastIngestedAt: String,
    val floorPrice: Float?,
    val twitterUsername: String?,
    val discordUrl: String?,
)
