/*
 * Pairs a comparison operator string with a value string.
 */
package io.elnovan.android.api.data.noah

data class NoahAmountCondition(
    val comparisonOperator: String,
    val value: String
) {
    /**
     * Stores the operator's value string rather than the operator itself.
     */
    constructor(comparisonOperator: NoahComparisonOperator, value: String) : this(comparisonOperator.value, value)
}
