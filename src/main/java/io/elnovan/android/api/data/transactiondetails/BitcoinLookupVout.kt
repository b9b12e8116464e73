/*
 * One transaction output; Gson reads scriptpubkeyAddress from the JSON key scriptpubkey_address
 * and the other fields by their own names.
 */
package io.elnovan.android.api.data.transactiondetails

import com.google.gson.annotations.SerializedName

data class BitcoinLookupVout(
    val scriptpubkey: String,
    @SerializedName("scriptpubkey_address") val scriptpubkeyAddress: String?,
    val value: Long,
)
