/*
 * Sends GET, POST, PUT and DELETE requests to paths under a fixed base URL and turns the response
 * text into the type the caller asks for. Each verb method joins baseUrl and path, builds an
 * HttpRequest through buildHttpRequest and calls send. It then either returns the text as it is or
 * parses it with Gson. Subclasses can override buildHttpRequest to change how all four requests
 * are built.
 */
package io.elnovan.android.utils.requesters

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.elnovan.android.utils.PortalLogger
import io.elnovan.android.utils.http.HttpRequest

open class HttpRequester(private val url: String) {
    val baseUrl: String = url

    /**
     * The path is joined by plain concatenation, so a base of "api" and a path of "/v1" give
     * "api/v1", and no slash is added. Of the four verbs, only this one logs the response.
     */
    inline fun <reified T> get(path: String, headers: Map<String, String>): T {
        val url = baseUrl + path
        val request = buildHttpRequest(url, "GET", headers)
        val response = request.send()
        PortalLogger.debug("[Portal.HttpRequester] Http Response: $response")
        val gson = Gson()
        // When T is String, the text is returned unparsed. Any other T is parsed as JSON, and the
        // TypeToken built from the reified T keeps generic arguments such as List<X>.
        return if (T::class.java == String::class.java) {
            response as T
        } else {
            gson.fromJson<T>(response, object : TypeToken<T>() {}.type)
        }
    }

    inline fun <reified T> post(path: String, headers: Map<String, String>, body: Map<String, Any>): T {
        val url = baseUrl + path
        val request = buildHttpRequest(url, "POST", headers, body)
        val response = request.send()
        val gson = Gson()
        return if (T::class.java == String::class.java) {
            response as T
        } else {
            gson.fromJson<T>(response, object : TypeToken<T>() {}.type)
        }
    }

    inline fun <reified T> put(path: String, headers: Map<String, String>, body: Map<String, Any>): T {
        val url = baseUrl + path
        val request = buildHttpRequest(url, "PUT", headers, body)
        val response = request.send()
        val gson = Gson()
        return if (T::class.java == String::class.java) {
            response as T
        } else {
            gson.fromJson<T>(response, object : TypeToken<T>() {}.type)
        }
    }

    inline fun <reified T> delete(path: String, headers: Map<String, String>): T {
        val url = baseUrl + path
        val request = buildHttpRequest(url, "DELETE", headers)
        val response = request.send()
        val gson = Gson()
        return if (T::class.java == String::class.java) {
            response as T
        } else {
            gson.fromJson<T>(response, object : TypeToken<T>() {}.type)
        }
    }

    /**
     * The empty default maps mean GET and DELETE send no body.
     */
    open fun buildHttpRequest(
        url: String,
        method: String,
        headers: Map<String, String> = mutableMapOf(),
        body: Map<String, Any> = mutableMapOf()
    ): HttpRequest {
        return HttpRequest(url, method, headers, body)
    }
}
