/*
 * Stateless conversions between hex text, bytes, strings and doubles; hexStringToString removes
 * "0x" and then relies on hexStringToByteArray, while the two numeric helpers stand alone.
 */
package io.elnovan.android.utils.ethRequests

import kotlin.math.roundToLong

class EthRequestUtils {

    /// Converts a hex string to a ByteArray.
    fun hexStringToByteArray(hexString: String): ByteArray {
        // Each byte needs two hex digits, so an odd length such as "abc" throws before any
        // parsing.
        if (hexString.length % 2 != 0) {
            throw IllegalArgumentException("[Portal] hexStringToByteArray() detected invalid input length for hexString.")
        }

        val len = hexString.length / 2
        val data = ByteArray(len)

        for (i in 0 until len) {
            val index = i * 2
            val byteString = hexString.substring(index, index + 2).lowercase()

            // parseInt rejects non-hex characters with NumberFormatException; "0aff" yields bytes
            // 10 and -1, because toByte wraps 255.
            data[i] = Integer.parseInt(byteString, 16).toByte()
        }

        return data
    }
    /// Converts a hex string to a Number.
    fun hexStringToNumber(hexBalance: String): Double {
        val balanceNumber = hexBalance.removePrefix("0x").toBigIntegerOrNull(16)?.toDouble()
            ?: throw IllegalArgumentException("Invalid hexBalance")

        // Balance is in wei. Convert to ether.
        var balanceEther = balanceNumber / 1e18
        // Rounds to five decimal places: 1234567890000000000 becomes 1.23456789 after the division
        // and then 1.23457.
        var roundedBalance = (balanceEther * 100000).roundToLong() / 100000.0

        return roundedBalance
    }

    /// Converts a hex string to a String, one character per byte.
    fun hexStringToString(hexInput: String): String {
        val inputWithoutPrefix = hexInput.replace("0x", "")
        val inputDataArray = hexStringToByteArray(hexString = inputWithoutPrefix)

        return inputDataArray.map { charCode ->
            val charCodeAsChar = (charCode.toInt() and 0xFF).toChar()
            charCodeAsChar.toString()
        }.joinToString("")
    }

    /// Converts a Number to a hex string.
    fun numberToHexString(value: Double): String {
        // Emits the IEEE 754 bit pattern of the double, not its numeric value, so 1.0 gives
        // 0x3ff0000000000000.
        val longBits = value.toRawBits()
        val hexString = longBits.toULong().toString(16)
        return "0x$hexString"
    }
}
