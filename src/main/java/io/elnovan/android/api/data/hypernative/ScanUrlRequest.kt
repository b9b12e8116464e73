/*
 * Carries the single URL string to be scanned.
 */
package io.elnovan.android.api.data.hypernative

data class ScanUrlRequest(val url: String)
