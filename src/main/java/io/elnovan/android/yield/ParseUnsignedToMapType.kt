package io.elnovan.android.yield

import com.google.gson.reflect.TypeToken

/** Gson type token for parsing an unsigned transaction into a map. */
internal class ParseUnsignedToMapType : TypeToken<Map<String, Any>>()
