package io.elnovan.android.api.data

/**
 * Groups six non-null string fields, with amount kept as text rather than a number.
 */
data class FundResponseMetadata (
    val amount: String,
    val chainId: String,
    val clientId: String,
    val custodianId: String,
    val environmentId: String,
    val token: String
)
