/*
 * Detects and reads a non-null "error" field in a JSON object string, using one shared Gson
 * instance. Both helpers go through parseAsJsonObject, which turns malformed text and non-object
 * JSON such as arrays or primitives into null, so callers get false or null instead of an
 * exception.
 */
package io.elnovan.android.utils.extensions

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException

private const val ERROR_FIELD_JSON_KEY = "error"

private val gson: Gson = Gson()

internal fun String.isErrorResponse(): Boolean {
    val json = parseAsJsonObject(this) ?: return false
    // A JSON null counts as no error, so {"error": null} returns false.
    return json.has(ERROR_FIELD_JSON_KEY) && !json[ERROR_FIELD_JSON_KEY].isJsonNull
}

internal fun String.extractError(): String? {
    val json = parseAsJsonObject(this) ?: return null
    val errorElement = json[ERROR_FIELD_JSON_KEY]

    return if (errorElement == null || errorElement.isJsonNull) {
        null
    } else {
        // Non-primitive error values fall back to their JSON representation
        try {
            errorElement.asString
        } catch (e: Exception) {
            // For {"error":{"code":1}} this returns {"code":1}.
            errorElement.toString()
        }
    }
}

private fun parseAsJsonObject(input: String): JsonObject? {
    return try {
        val jsonElement = gson.fromJson(input, JsonElement::class.java)
        if (jsonElement != null && jsonElement.isJsonObject) {
            jsonElement.asJsonObject
        } else {
            null
        }
    } catch (e: JsonSyntaxException) {
        null
    }
}
