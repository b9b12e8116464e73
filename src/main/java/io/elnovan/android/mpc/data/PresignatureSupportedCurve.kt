/*
 * Maps between the general PortalCurve set and the subset allowed for presignatures, which here is
 * SECP256K1 alone: toPortalCurve widens, and fromPortalCurve narrows, returning null for any other
 * curve.
 */
package io.elnovan.android.mpc.data

import io.elnovan.android.PortalCurve

/**
 * Supported curves for presignature operations
 */
enum class PresignatureSupportedCurve(val rawValue: String) {
    SECP256K1("SECP256K1");

    /**
     * Converts this curve to a PortalCurve
     */
    fun toPortalCurve(): PortalCurve {
        // The when is exhaustive over this enum without an else, so adding a constant forces a new
        // branch here.
        return when (this) {
            SECP256K1 -> PortalCurve.SECP256K1
        }
    }

    /**
     * Companion object for converting PortalCurve to PresignatureSupportedCurve
     */
    companion object {
        /**
         * Converts a PortalCurve to a PresignatureSupportedCurve
         * Returns null if the curve is not supported for presignatures
         */
        fun fromPortalCurve(curve: PortalCurve): PresignatureSupportedCurve? {
            return when (curve) {
                PortalCurve.SECP256K1 -> SECP256K1
                else -> null
            }
        }
    }
}
