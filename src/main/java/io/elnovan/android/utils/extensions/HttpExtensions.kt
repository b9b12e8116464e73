/*
 * Extensions that drive an HttpURLConnection. addRequestPayload sets the trace and bearer headers
 * and writes a JSON body. toTextResponse then reads the status and returns the body for 200 or
 * 204, or throws a PortalException variant for anything else. Reading responseCode sends the
 * request, so addRequestPayload must run first. Every error path disconnects before throwing.
 */
package io.elnovan.android.utils.extensions

import io.elnovan.android.exceptions.PortalException
import io.elnovan.android.utils.PORTAL_TRACE_ID_HEADER
import io.elnovan.android.utils.PortalLogger
import java.io.BufferedWriter
import java.io.OutputStreamWriter
import java.net.HttpURLConnection

/// Reads the response body as text, or throws a PortalException for error responses.
/// With wrapErrorInJson, a 400 error body is returned wrapped in a JSON object instead.
fun HttpURLConnection.toTextResponse(
    wrapErrorInJson: Boolean = false,
): String {
    PortalLogger.debug("[Portal.HttpUrlConnection] Http response code: $responseCode")

    return when (responseCode) {
        HttpURLConnection.HTTP_OK -> {
            // OK
            val body = this.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            PortalLogger.debug("[Portal.HttpURLConnection] Response body: $body")
            body
        }
        // 204 No Content yields an empty string without touching the input stream.
        HttpURLConnection.HTTP_NO_CONTENT -> {
            ""
        }
        HttpURLConnection.HTTP_BAD_REQUEST -> {
            // Bad Request
            val errorBody = try {
                // A missing error stream and a read failure both become an empty body.
                this.errorStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
            } catch (e: Exception) {
                ""
            }
            PortalLogger.debug("[Portal.HttpURLConnection] 400 error body: $errorBody")

            // The raw body is inserted verbatim, so a 400 body of {"code":1} comes back as an
            // object whose error field holds that object.
            if (wrapErrorInJson) {
                // Manually wrap the raw error body in a JSON object
                this.disconnect()
                """
          {
            "error": $errorBody
          }
        """.trimIndent()
            } else {
                // Strict parsing: extract `error` when body is JSON; otherwise use raw body or status line.
                val statusLine = "${responseCode} - ${responseMessageOrEmpty()}"
                this.disconnect()
                // Prefers whatever extractError returns, then the raw body, then a status line
                // such as "400 - Bad Request".
                val msg = errorBody.extractError() ?: errorBody.ifBlank { statusLine }
                throw PortalException.Api.HttpBadRequest(
                    rawBody = errorBody,
                    message = msg,
                )
            }
        }
        HttpURLConnection.HTTP_UNAUTHORIZED -> {
            // 401
            val msg = "${responseCode} - ${responseMessageOrEmpty()}"
            this.disconnect()
            // A 401 ignores any body, so the message carries only the code and the reason phrase.
            throw PortalException.Api.HttpUnauthorized(
                message = msg
            )
        }
        else -> {
            val statusCode = responseCode
            val errorMessage = try {
                this.errorStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
            } catch (e: Exception) {
                null
            }
            PortalLogger.debug("[Portal.HttpURLConnection] Response error body: $errorMessage")
            // Codes outside 100..599, such as -1 when no valid HTTP response was read, give a null
            // statusCode and a "Request failed" message. A 503 with an empty body gives "503 - "
            // followed by the reason phrase.
            val validatedStatusCode = statusCode.takeIf { it in 100..599 }

            val msg = if (validatedStatusCode == null) {
                "Request failed: unable to receive a valid HTTP response" +
                    errorMessage?.takeIf { it.isNotBlank() }?.let { " - $it" }.orEmpty()
            } else {
                "$validatedStatusCode - " + (
                    errorMessage?.takeIf { it.isNotBlank() } ?: responseMessageOrEmpty()
                )
            }
            this.disconnect()
            throw PortalException.Api.HttpRequestFailed(
                message = msg,
                statusCode = validatedStatusCode,
            )
        }
    }
}

/**
 * Each header is set only when its argument is non-null, and a null payload leaves the request
 * without a body or Content-Type.
 */
fun HttpURLConnection.addRequestPayload(bearerToken: String?, payload: String?, traceId: String? = null) {
    traceId?.let {
        this.setRequestProperty(PORTAL_TRACE_ID_HEADER, it)
    }

    bearerToken?.let {
        this.setRequestProperty("Authorization", "Bearer $it")
    }

    payload ?: return

    // doOutput must be enabled before outputStream can be obtained.
    this.doOutput = true
    this.setRequestProperty("Content-Type", "application/json")

    // Write the JSON payload to the request body
    this.outputStream.use { outputStream ->
        BufferedWriter(OutputStreamWriter(outputStream, "UTF-8")).use { writer ->
            writer.write(payload)
            writer.flush()
        }
    }
}

/**
 * Reading responseMessage can throw or return null, and both cases become an empty string.
 */
private fun HttpURLConnection.responseMessageOrEmpty(): String = try {
    this.responseMessage ?: ""
} catch (_: Exception) {
    ""
}
