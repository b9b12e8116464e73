/*
 * Scan options that Gson writes as the lowercase strings simulation and validation.
 */
package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

enum class BlockaidScanSolanaOption {
    @SerializedName("simulation")
    SIMULATION,

    @SerializedName("validation")
    VALIDATION
}
