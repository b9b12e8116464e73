/*
 * Converts between "0x"-prefixed hex strings and Int, and checks number formats with regexes.
 */
package io.elnovan.android.utils.extensions

internal fun String.hexToDecimal(): Int {
    // "0xff" gives 255; non-hex digits or values above Int.MAX_VALUE throw NumberFormatException.
    return this.removePrefix("0x").toInt(16)
}

internal fun Int.toHex(): String {
    return "0x" + this.toString(16)
}

internal fun isHexadecimal(input: String): Boolean {
    return input.startsWith("0x") && input.removePrefix("0x").matches("^[0-9a-fA-F]+$".toRegex())
}

@Suppress("unused")
internal fun isDecimal(input: String): Boolean {
    return input.matches("^[0-9]+$".toRegex())
}
