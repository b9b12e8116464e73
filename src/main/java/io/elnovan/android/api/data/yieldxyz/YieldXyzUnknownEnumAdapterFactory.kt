/*
 * Builds a Gson adapter for enums that declare an UNKNOWN constant, resolving wire strings through
 * a lookup table built once per enum type. Other enums get null, so Gson uses its default
 * handling.
 */
package io.elnovan.android.api.data.yieldxyz

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Forward-compat tolerance for the yield.xyz enums. For ANY enum that declares an `UNKNOWN` constant, an
 * unrecognized name, a JSON null, or a non-string token decodes to `UNKNOWN`.
 *
 * Known names match by constant name and by `@SerializedName` value and alternates.
 */
internal class YieldXyzUnknownEnumAdapterFactory : TypeAdapterFactory {
    @Suppress("UNCHECKED_CAST")
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val raw = type.rawType
        // Returning null hands non-enum types on to the next factory.
        if (!raw.isEnum) return null
        val constants = raw.enumConstants ?: return null
        // Only enums that opt into the sentinel get this behaviour.
        val unknown = constants.firstOrNull { (it as Enum<*>).name == "UNKNOWN" } ?: return null

        // A later put overwrites an earlier one, so a clashing name maps to whichever constant
        // registered it last.
        val byWireValue = HashMap<String, Any>()
        for (c in constants) {
            val e = c as Enum<*>
            byWireValue[e.name] = c
            // runCatching turns a failed field lookup into no annotation, leaving only the
            // constant name mapped.
            val sn = runCatching { raw.getField(e.name).getAnnotation(SerializedName::class.java) }.getOrNull()
            if (sn != null) {
                byWireValue[sn.value] = c
                for (alt in sn.alternate) byWireValue[alt] = c
            }
        }

        val adapter = object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T?) {
                // Writes the constant name, not its serialized name.
                if (value == null) out.nullValue() else out.value((value as Enum<*>).name)
            }

            // skipValue consumes a whole object or array, keeping the reader aligned.
            override fun read(reader: JsonReader): T? = when (reader.peek()) {
                JsonToken.NULL -> { reader.nextNull(); unknown as T }
                JsonToken.STRING -> {
                    val s = reader.nextString()
                    (byWireValue[s] ?: unknown) as T
                }
                else -> { reader.skipValue(); unknown as T }
            }
        }
        return adapter
    }
}
