/*
 * Lists two customer types whose Gson name, value and toString share capitalized text, unlike the
 * uppercase constant names.
 */
package io.elnovan.android.api.data.noah

import com.google.gson.annotations.SerializedName

enum class NoahCustomerType(val value: String) {
    @SerializedName("Individual") INDIVIDUAL("Individual"),
    @SerializedName("Business") BUSINESS("Business");

    override fun toString(): String = value
}
