/*
 * Lists the two kinds of form step, which Gson reads and writes as the exact strings Ack and
 * DataEntry.
 */
package io.elnovan.android.api.data.noah

import com.google.gson.annotations.SerializedName

enum class NoahFormNextStepType(val value: String) {
    @SerializedName("Ack")
    ACK("Ack"),

    @SerializedName("DataEntry")
    DATA_ENTRY("DataEntry");

    /**
     * Printing a constant gives its wire string, for example DataEntry rather than DATA_ENTRY.
     */
    override fun toString(): String = value
}
