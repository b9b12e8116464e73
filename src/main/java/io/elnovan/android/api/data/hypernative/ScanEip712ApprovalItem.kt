/*
 * Holds one token approval from an EIP-712 scan; every field is nullable and defaults to null, so
 * any subset can be set.
 */
package io.elnovan.android.api.data.hypernative

data class ScanEip712ApprovalItem(
    val tokenName: String? = null,
    val tokenSymbol: String? = null,
    val tokenAddress: String? = null,
    val tokenTotalSupply: Double? = null,
    val tokenMarketCap: Double? = null,
    val tokenTotalVolume: Double? = null,
    val amountInUsd: Double? = null,
    val amount: Double? = null,
    val amountAfterDecimals: Double? = null,
    val tokenId: Int? = null,
    val owner: String? = null,
    val spender: String? = null,
    val isNft: Boolean? = null,
    val priceSource: String? = null,
    val logIndex: Int? = null,
    val action: String? = null,
)
