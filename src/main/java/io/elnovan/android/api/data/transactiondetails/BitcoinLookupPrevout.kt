/*
 * Describes the earlier output that an input spends; Gson fills scriptpubkeyAddress from the JSON
 * key scriptpubkey_address.
 */
package io.elnovan.android.api.data.transactiondetails

import com.google.gson.annotations.SerializedName

data class BitcoinLookupPrevout(
    val scriptpubkey: String,
    @SerializedName("scriptpubkey_address") val scriptpubkeyAddress: String?,
    val value: Long,
)
