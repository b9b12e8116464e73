/*
 * Lists the supported namespaces with their string values and turns a string back into its
 * constant.
 */
package io.elnovan.android.storage.mobile

enum class PortalNamespace(val value: String) {
    EIP155("eip155"),
    SOLANA("solana"),
    BIP122("bip122");

    companion object {
        private val map = values().associateBy(PortalNamespace::value)
        /**
         * The match is exact and case-sensitive, so "EIP155" throws IllegalArgumentException
         * instead of returning null.
         */
        fun fromValue(value: String) = map[value] ?: throw IllegalArgumentException("No enum constant for $value")
    }
}
