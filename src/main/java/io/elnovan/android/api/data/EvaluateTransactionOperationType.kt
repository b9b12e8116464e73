/*
 * Lists the evaluation modes; with Gson, each constant reads and writes as the lowercase name in
 * its SerializedName.
 */
package io.elnovan.android.api.data

import com.google.gson.annotations.SerializedName

enum class EvaluateTransactionOperationType {
    @SerializedName("validation")
    VALIDATION,
    @SerializedName("simulation")
    SIMULATION,
    @SerializedName("all")
    ALL
}
