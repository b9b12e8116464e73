/*
 * Drops null-valued entries and narrows the value type; the !! only ever sees values the filter
 * kept.
 */
package io.elnovan.android.utils.extensions

/**
 * Returns a new map containing only the key-value pairs where the value is not null.
 *
 * @return A new map with non-null values only.
 */
internal fun <K, V> Map<K, V?>.filterNotNullValues(): Map<K, V> {
    return this.filterValues { it != null }.mapValues { it.value!! }
}
