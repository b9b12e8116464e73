package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

/**
 * EVM transaction data for Blockaid scanning
 * 
 * @param from Origin address of the transaction
 * @param to Recipient address of the transaction
 * @param data Data sent in the transaction
 * @param value Transaction value
 * @param gas Gas for the transaction
 * @param gasPrice Gas price for the transaction
 */
data class BlockaidScanEVMTransactionData(
    val from: String,
    val to: String? = null,
    val data: String? = null,
    val value: String? = null,
    val gas: String? = null,
    @SerializedName("gas_price")
    val gasPrice: String? = null
)
