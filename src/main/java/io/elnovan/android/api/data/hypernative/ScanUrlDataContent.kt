/*
 * Carries a URL scan verdict; deepScanTriggered stays null when not supplied.
 */
package io.elnovan.android.api.data.hypernative

data class ScanUrlDataContent(
        val isMalicious: Boolean,
        val deepScanTriggered: Boolean? = null
)
