/*
 * Helpers for the trace id header: creating or reusing an id, deciding which hosts receive it, and
 * finding it among headers by case-insensitive name.
 */
package io.elnovan.android.utils

import java.net.URL
import java.util.UUID

const val PORTAL_TRACE_ID_HEADER = "X-Portal-Trace-Id"

fun generateTraceId(): String = UUID.randomUUID().toString()

fun resolveTraceId(traceId: String?): String {
    // A null, empty or whitespace-only id is replaced; for example, "  " yields a new random UUID
    // string.
    return traceId?.takeIf { it.isNotBlank() } ?: generateTraceId()
}

fun isPortalOwnedUrl(url: String): Boolean {
    // A malformed URL makes the URL constructor throw, and runCatching turns that into a false
    // result.
    val host = runCatching {
        URL(url).host.lowercase()
    }.getOrNull() ?: return false

    return host.contains("elnovan") ||
        host == "localhost" ||
        host.endsWith(".localhost") ||
        host.startsWith("10.0.2.2") ||
        host == "127.0.0.1"
}

// First non-blank value among headers whose name matches the trace id header, ignoring case.
fun Map<String, String>.traceIdHeaderValue(): String? =
    entries.filter { it.key.equals(PORTAL_TRACE_ID_HEADER, ignoreCase = true) }
        .map { it.value }
        .firstOrNull { it.isNotBlank() }

fun Map<String, String>.hasTraceIdHeader(): Boolean =
    traceIdHeaderValue()?.isNotBlank() == true
