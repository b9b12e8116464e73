/*
 * Two share kinds, each mapped to a lowercase string that fromValue turns back into its constant.
 */
package io.elnovan.android.api.data

enum class PortalMpcShareType(val value: String) {
    BACKUP("backup"),
    SIGNING("signing");

    companion object {
        private val map = values().associateBy(PortalMpcShareType::value)
        /**
         * The lookup is exact and case-sensitive, so "Backup" throws IllegalArgumentException.
         */
        fun fromValue(value: String) = map[value] ?: throw IllegalArgumentException("No enum constant for $value")
    }
}
