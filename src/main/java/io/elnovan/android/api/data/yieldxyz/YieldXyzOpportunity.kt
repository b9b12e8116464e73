/*
 * Holds one yield opportunity as immutable data, grouping its tokens, reward rate, status,
 * metadata and mechanics.
 */
package io.elnovan.android.api.data.yieldxyz

/**
 * Only statistics may be left out when constructing; it then defaults to null.
 */
data class YieldXyzOpportunity(
    val id: String,
    val network: String,
    val inputTokens: List<YieldXyzToken>,
    val outputToken: YieldXyzToken,
    val token: YieldXyzToken,
    val rewardRate: YieldXyzRewardRate,
    val statistics: YieldXyzStatistics? = null,
    val status: YieldXyzStatus,
    val metadata: YieldXyzOpportunityMetadata,
    val mechanics: YieldXyzMechanics,
    val providerId: String,
    val tags: List<String>
)
