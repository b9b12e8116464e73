/*
 * Wraps a callback taking and returning Any, together with a once flag.
 */
package io.elnovan.android.provider.data

data class EventHandler(
    val handler: (Any) -> (Any),
    val once: Boolean
)
