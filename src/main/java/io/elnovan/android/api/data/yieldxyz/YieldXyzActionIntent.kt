/*
 * Names action intents, matched by Gson to the exact constant names.
 */
package io.elnovan.android.api.data.yieldxyz

enum class YieldXyzActionIntent {
    enter,
    manage,
    exit,
    UNKNOWN,
}
