package io.elnovan.android.api.data.zerox

data class ZeroXRouteToken(
	val address: String,
	val symbol: String,
)
