/*
 * Kinds of value an argument field takes. Constants are lower case like the wire values; only
 * UNKNOWN is upper case.
 */
package io.elnovan.android.api.data.yieldxyz

/**
 * YieldXyzArgumentFieldType
 *
 * Type of an argument field.
 */
enum class YieldXyzArgumentFieldType {
    string, number, address, enum, boolean, UNKNOWN
}
