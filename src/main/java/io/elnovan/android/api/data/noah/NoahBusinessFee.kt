/*
 * Holds business fee values that Gson reads from capitalized JSON keys; every field is an optional
 * string, null when missing.
 */
package io.elnovan.android.api.data.noah

import com.google.gson.annotations.SerializedName

data class NoahBusinessFee(
    @SerializedName("FeeBase") val feeBase: String? = null,
    @SerializedName("FeePct") val feePct: String? = null,
    @SerializedName("FiatCurrency") val fiatCurrency: String? = null
)
