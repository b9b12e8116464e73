/*
 * Groups a dapp's id and name with its contracts and exactly one DappImage.
 */
package io.elnovan.android.api.data

data class Dapp(
    val id: String,
    val contracts: List<Contract>,
    val name: String,
    val image: DappImage
)
