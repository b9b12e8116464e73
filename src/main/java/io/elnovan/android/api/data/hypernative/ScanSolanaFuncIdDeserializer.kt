/*
 * Gson deserializer that builds a ScanSolanaFuncId from a funcId value. A JSON string becomes a
 * StringValue and an array becomes a BytesValue. Any other value, such as a number, boolean or
 * object, yields an empty StringValue.
 */
package io.elnovan.android.api.data.hypernative

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class ScanSolanaFuncIdDeserializer : JsonDeserializer<ScanSolanaFuncId> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ScanSolanaFuncId {
        return when {
            json.isJsonPrimitive && json.asJsonPrimitive.isString -> {
                ScanSolanaFuncId.StringValue(json.asString)
            }

            json.isJsonArray -> {
                // Each element is read with asInt, so [3, 255] becomes BytesValue([3, 255]).
                val bytes = json.asJsonArray.map { it.asInt }
                ScanSolanaFuncId.BytesValue(bytes)
            }

            else -> ScanSolanaFuncId.StringValue("")
        }
    }
}
