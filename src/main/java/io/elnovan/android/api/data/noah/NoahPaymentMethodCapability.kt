/*
 * Lists capabilities whose Gson JSON names equal their value strings.
 */
package io.elnovan.android.api.data.noah

import com.google.gson.annotations.SerializedName

enum class NoahPaymentMethodCapability(val value: String) {
    @SerializedName("PayoutFrom") PAYOUT_FROM("PayoutFrom"),
    @SerializedName("PayinTo") PAYIN_TO("PayinTo"),
    @SerializedName("PayoutTo") PAYOUT_TO("PayoutTo");

    /**
     * String interpolation yields PayoutFrom, not the constant name PAYOUT_FROM.
     */
    override fun toString(): String = value
}
