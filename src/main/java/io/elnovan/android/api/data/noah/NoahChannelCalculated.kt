/*
 * Carries one total fee value, held as a string rather than a number.
 */
package io.elnovan.android.api.data.noah

data class NoahChannelCalculated (
    val totalFee: String
)
