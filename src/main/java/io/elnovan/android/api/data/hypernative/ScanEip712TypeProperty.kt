package io.elnovan.android.api.data.hypernative

/** Single field descriptor (name and type) of an EIP-712 type. */
data class ScanEip712TypeProperty(
    val name: String,
    val type: String
)
