/*
 * Lists three comparison operators whose Gson serialized name, value and toString output are all
 * the same text.
 */
package io.elnovan.android.api.data.noah

import com.google.gson.annotations.SerializedName

enum class NoahComparisonOperator(val value: String) {
    @SerializedName("EQ") EQ("EQ"),
    @SerializedName("LTEQ") LTEQ("LTEQ"),
    @SerializedName("GTEQ") GTEQ("GTEQ");

    override fun toString(): String = value
}
