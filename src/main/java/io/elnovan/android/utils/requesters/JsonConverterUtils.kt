package io.elnovan.android.utils.requesters

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.jetbrains.annotations.VisibleForTesting

/**
 * Inline function to convert response from http to a defined type
 */
@VisibleForTesting
inline fun <reified T> fromJson(response: String): T = when (T::class) {
    // String results return the raw body without parsing.
    String::class -> response as T
    else -> {
        // TypeToken keeps generic arguments, such as List<Item>, that T::class would lose.
        Gson().fromJson(response, object : TypeToken<T>() {}.type)
    }
}
