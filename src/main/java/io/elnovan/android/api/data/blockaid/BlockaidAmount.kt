/*
 * Carries one amount both as a Double and as a wei string.
 */
package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

data class BlockaidAmount(
    val amount: Double?,
    @SerializedName("amount_wei") val amountWei: String?
)
