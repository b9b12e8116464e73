/*
 * Pairs a success flag with optional scan content and error text, both null by default.
 */
package io.elnovan.android.api.data.hypernative

data class ScanUrlRawResponse(
        val success: Boolean,
        val data: ScanUrlDataContent? = null,
        val error: String? = null
)
