/*
 * Holds one Blockaid token scan result that Gson fills from JSON. SerializedName maps snake_case
 * keys to these camelCase properties, and keys without the annotation must match the property name
 * exactly.
 */
package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

data class BlockaidTokenResult(
    @SerializedName("result_type") val resultType: String,
    @SerializedName("malicious_score") val maliciousScore: String?,
    @SerializedName("attack_types") val attackTypes: Map<String, BlockaidAttackType>?,
    val chain: String,
    val address: String,
    val metadata: BlockaidTokenMetadataResult?,
    val fees: BlockaidTokenFees?,
    val features: List<BlockaidTokenFeature>?,
    @SerializedName("trading_limits") val tradingLimits: BlockaidTradingLimits?,
    @SerializedName("financial_stats") val financialStats: BlockaidFinancialStats?
)
