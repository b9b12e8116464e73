/*
 * Gson maps this amount condition for an onchain deposit trigger to the PascalCase keys
 * ComparisonOperator and Value.
 */
package io.elnovan.android.api.data.noah

import com.google.gson.annotations.SerializedName

data class NoahSingleOnchainDepositSourceTriggerAmountCondition(
    @SerializedName("ComparisonOperator")
    val comparisonOperator: String,
    @SerializedName("Value")
    val value: String,
) {
    /**
     * Takes a NoahComparisonOperator and stores only its value string, so the serialized field
     * stays plain text.
     */
    constructor(
        comparisonOperator: NoahComparisonOperator,
        value: String,
    ) : this(comparisonOperator.value, value)
}
