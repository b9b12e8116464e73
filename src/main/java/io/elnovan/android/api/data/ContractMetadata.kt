/*
 * Holds descriptive data about a contract; the openSea part is nullable and may be absent.
 */
package io.elnovan.android.api.data

data class ContractMetadata(
    val name: String,
    val symbol: String,
    val tokenType: String,
    val contractDeployer: String,
    val deployedBlockNumber: Int,
    val openSea: OpenSeaMetadata?,
)
