/*
 * Describes one address table lookup: an account key plus writable and readonly index lists.
 */
package io.elnovan.android.api.data.hypernative

data class ScanSolanaAddressTableLookup(val accountKey: String, val writableIndexes: List<Int>, val readonlyIndexes: List<Int>)
