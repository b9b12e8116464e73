/*
 * Sends HTTP requests with HttpURLConnection and returns the response body as text. Each public
 * verb method only fixes the HTTP method and forwards to makeApiRequest. That method opens the
 * connection on the IO dispatcher, logs a summary, and attaches the token, payload and trace id
 * through addRequestPayload. It then connects, reads the reply through toTextResponse and always
 * disconnects. The methods are open so callers can substitute their own behavior.
 */
package io.elnovan.android.utils

import io.elnovan.android.utils.extensions.addRequestPayload
import io.elnovan.android.utils.extensions.toTextResponse
import io.elnovan.android.utils.http.data.HttpMethodType

import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class PortalRequests {
    open suspend fun delete(url: URL, bearerToken: String? = null, traceId: String? = null): String {
        return makeApiRequest(
            method = HttpMethodType.DELETE,
            url = url,
            bearerToken = bearerToken,
            traceId = traceId,
        )
    }

    open suspend fun get(url: URL, bearerToken: String? = null, traceId: String? = null): String {
        return makeApiRequest(
            method = HttpMethodType.GET,
            url = url,
            bearerToken = bearerToken,
            traceId = traceId,
        )
    }

    /**
     * Unlike post and put, payload here is non-null, so a PATCH always passes a body string to
     * addRequestPayload.
     */
    open suspend fun patch(
        url: URL,
        bearerToken: String? = null,
        payload: String,
        traceId: String? = null,
    ): String {
        return makeApiRequest(
            method = HttpMethodType.PATCH,
            url = url,
            bearerToken = bearerToken,
            payload = payload,
            traceId = traceId,
        )
    }

    open suspend fun post(url: URL, bearerToken: String? = null, payload: String?, traceId: String? = null): String {
        return makeApiRequest(
            method = HttpMethodType.POST,
            url = url,
            bearerToken = bearerToken,
            payload = payload,
            traceId = traceId,
        )
    }

    /**
     * Same as post except that wrapErrorInJson is true, which changes how toTextResponse handles
     * error responses.
     */
    internal suspend fun postEnclaveMPCApi(
        url: URL,
        bearerToken: String? = null,
        payload: String?,
        traceId: String? = null,
    ): String {
        return makeApiRequest(
            method = HttpMethodType.POST,
            url = url,
            bearerToken = bearerToken,
            payload = payload,
            wrapErrorInJson = true,
            traceId = traceId,
        )
    }

    open suspend fun put(url: URL, bearerToken: String? = null, payload: String?, traceId: String? = null): String {
        return makeApiRequest(
            method = HttpMethodType.PUT,
            url = url,
            bearerToken = bearerToken,
            payload = payload,
            traceId = traceId,
        )
    }

    private suspend fun makeApiRequest(
        method: HttpMethodType,
        url: URL,
        bearerToken: String? = null,
        payload: String? = null,
        wrapErrorInJson: Boolean = false,
        traceId: String? = null,
    ): String {
        // Network I/O blocks, so it runs on Dispatchers.IO and the caller suspends until the text
        // is returned or an exception propagates.
        return withContext(Dispatchers.IO) {
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = method.value

            val urlString = url.toString()
            // Trace ids go only to hosts that isPortalOwnedUrl accepts. For example, a host
            // containing elnovan with a blank traceId gets a fresh UUID, while any other outside
            // host gets null.
            val resolvedTraceId = if (isPortalOwnedUrl(urlString)) resolveTraceId(traceId) else null
            // Only the presence of a token is logged, as ***, never its value.
            val maskedToken = if (bearerToken != null) "***" else null
            PortalLogger.debug("[PortalRequests] $method, token=$maskedToken Requesting $url with payload: $payload")

            try {
                connection.addRequestPayload(
                    bearerToken = bearerToken,
                    payload = payload,
                    traceId = resolvedTraceId,
                )
                connection.connect()
                connection.toTextResponse(wrapErrorInJson = wrapErrorInJson)
            } finally {
                // Runs whether the request succeeds or throws, releasing the connection each time.
                connection.disconnect()
            }
        }
    }
}
