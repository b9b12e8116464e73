/*
 * Lists the checks a Blockaid EVM scan request may ask for; Gson writes each one as its annotated
 * lowercase name.
 */
package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

/**
 * Options for Blockaid EVM transaction scanning
 */
enum class BlockaidScanEVMOption {
    @SerializedName("simulation")
    SIMULATION,

    @SerializedName("validation")
    VALIDATION,

    /**
     * Gson writes this with an underscore, like the snake_case gas_price field.
     */
    @SerializedName("gas_estimation")
    GAS_ESTIMATION,

    @SerializedName("events")
    EVENTS
}
