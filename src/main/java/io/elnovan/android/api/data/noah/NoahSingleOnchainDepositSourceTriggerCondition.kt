/*
 * Pairs a list of amount conditions with a network name, and Gson writes both under PascalCase
 * keys.
 */
package io.elnovan.android.api.data.noah

import com.google.gson.annotations.SerializedName

data class NoahSingleOnchainDepositSourceTriggerCondition(
    @SerializedName("AmountConditions")
    val amountConditions: List<NoahSingleOnchainDepositSourceTriggerAmountCondition>,
    @SerializedName("Network")
    val network: String,
)
