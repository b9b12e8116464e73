/*
 * Holds the result of a Tron transaction lookup, parsed with Gson, where block, receipt and
 * contract details may all be missing.
 */
package io.elnovan.android.api.data.transactiondetails

import com.google.gson.annotations.SerializedName

/**
 * Only txID and contractResult have no default.
 */
data class TronTransactionLookupResult(
    @SerializedName("txID")
    val txId: String,
    val blockNumber: Int? = null,
    val blockTimeStamp: Long? = null,
    val contractResult: List<String>,
    val receipt: TronTransactionLookupReceipt? = null,
    val contractType: String? = null,
    val contractData: Map<String, Any>? = null,
    val result: String? = null,
)
