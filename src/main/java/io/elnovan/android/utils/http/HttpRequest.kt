/*
 * Sends one HTTP request over HttpURLConnection and returns the response text. send opens the
 * connection, sets headers through prepareRequest, then writes any body through prepareBody, and
 * disconnects in every case. Headers must be set before the body because opening the output stream
 * commits them.
 */
package io.elnovan.android.utils.http

import com.google.gson.Gson
import io.elnovan.android.utils.PORTAL_TRACE_ID_HEADER
import io.elnovan.android.utils.PortalLogger
import io.elnovan.android.utils.isPortalOwnedUrl
import io.elnovan.android.utils.resolveTraceId
import io.elnovan.android.utils.traceIdHeaderValue
import io.elnovan.android.utils.extensions.toTextResponse
import java.net.HttpURLConnection
import java.net.URL

class HttpRequest(
    private val url: String,
    private val method: String,
    private val headers: Map<String, String> = mutableMapOf<String, String>(),
    private val body: Map<String, Any?> = mutableMapOf<String, Any?>()
) {

    fun send(): String {
        val connection = URL(this.url).openConnection() as HttpURLConnection
        // Redirects are not followed, so a 3xx response is passed to toTextResponse as it is.
        connection.instanceFollowRedirects = false
        connection.requestMethod = this.method
        if (listOf("POST", "PUT").contains(this.method)) {
            connection.doOutput = true
        }

        // Only body keys and header names are logged, never their values.
        PortalLogger.debug("[Portal.HttpRequest] Sending ${this.method} request to url: ${this.url} with body keys: ${this.body.keys} and header names: ${this.headers.keys}")
        try {
            prepareRequest(connection)
            prepareBody(connection)
            return connection.toTextResponse()
        } finally {
            connection.disconnect()
        }
    }

    // Prepares the body of the request.
    private fun prepareBody(connection: HttpURLConnection) {

        // Do NOT prepare body for GET and DELETE requests
        if (listOf("DELETE", "GET").contains(this.method)) return

        // The Content-Type header chooses the encoding: "application/json" sends "rawBody" as
        // given or else the whole map as Gson JSON, multipart sends "rawBody", and anything else
        // is form-style.
        val input: ByteArray = when {
            // The match is exact, so a value with parameters such as a charset falls to a later
            // branch.
            this.headers["Content-Type"] == "application/json" -> {
                if (this.body.containsKey("rawBody")) {
                    val rawBody: String = this.body["rawBody"] as String
                    rawBody.encodeToByteArray()
                } else {
                    val json: String = Gson().toJson(this.body, emptyMap<Any, Any>().javaClass)
                    json.encodeToByteArray()
                }
            }
            this.headers["Content-Type"]?.contains("multipart") == true -> {
                // Multipart needs "rawBody" to be a String, or the cast throws.
                val rawBody: String = this.body["rawBody"] as String
                rawBody.encodeToByteArray()
            }
            else -> {
                // {a=1, b=x} becomes a=1&b=x, using each value's toString with no encoding.
                val formBody = this.body.entries.joinToString("&") { "${it.key}=${it.value}" }
                formBody.encodeToByteArray()
            }
        }

        // This is the UTF-8 byte count, which differs from the character count for non-ASCII text.
        connection.setRequestProperty("Content-Length", input.size.toString())

        connection.outputStream.use { outputStream ->
            outputStream.write(input, 0, input.size)
        }
    }

    // Prepares the request.
    private fun prepareRequest(connection: HttpURLConnection) {
        connection.setRequestProperty("Accept", "application/json")
        connection.setRequestProperty("User-Agent", "Mozilla/5.0")
        // Only URLs that isPortalOwnedUrl accepts receive a trace-id header.
        if (isPortalOwnedUrl(this.url)) {
            connection.setRequestProperty(
                PORTAL_TRACE_ID_HEADER,
                resolveTraceId(this.headers.traceIdHeaderValue())
            )
        }

        // Caller headers are set after the defaults, so they replace Accept or User-Agent if
        // given.
        for ((key, value) in this.headers) {
            // Custom trace-id headers are never copied; Portal-owned URLs get the one set above.
            if (key.equals(PORTAL_TRACE_ID_HEADER, ignoreCase = true)) {
                continue
            }
            connection.setRequestProperty(key, value)
        }
    }
}
