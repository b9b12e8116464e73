/*
 * Describes a transaction to evaluate, where only to is required, and turns it into a parameter
 * map.
 */
package io.elnovan.android.api.data

import io.elnovan.android.utils.extensions.filterNotNullValues

data class EvaluateTransactionParam(
    val to: String,
    val value: String? = null,
    val data: String? = null,
    val maxFeePerGas: String? = null,
    val maxPriorityFeePerGas: String? = null,
    val gas: String? = null,
    val gasPrice: String? = null
) {
    /**
     * Lists all seven fields and then drops null ones, as the non-null map type needs; a param
     * with only to and gas set gives a two-entry map.
     */
    fun toMap(): Map<String, Any> {
        return mapOf(
            "to" to to,
            "value" to value,
            "data" to data,
            "maxFeePerGas" to maxFeePerGas,
            "maxPriorityFeePerGas" to maxPriorityFeePerGas,
            "gas" to gas,
            "gasPrice" to gasPrice
        ).filterNotNullValues()
    }
}
