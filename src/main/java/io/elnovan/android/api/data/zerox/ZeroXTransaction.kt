/*
 * Holds a transaction as six required strings, including gas, gasPrice and value.
 */
package io.elnovan.android.api.data.zerox

data class ZeroXTransaction(
	val data: String,
	val from: String,
	val gas: String,
	val gasPrice: String,
	val to: String,
	val value: String
)
