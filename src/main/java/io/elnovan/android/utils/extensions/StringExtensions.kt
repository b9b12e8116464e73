/*
 * String helpers for building URLs and parsing JSON with Gson.
 */
package io.elnovan.android.utils.extensions

import com.google.gson.Gson
import java.net.URL
import kotlin.reflect.KClass

fun String.toUrl(): URL {
    // Throws MalformedURLException when the text is not a valid URL.
    return URL(this)
}

fun <T : Any> String.fromJson(type: KClass<T>): T {
    return Gson().fromJson(this, type.java)
}
