/*
 * Gson-mapped token metadata result in which every field is nullable, so any key absent from the
 * JSON leaves its property null, while SerializedName maps the snake_case keys to camelCase
 * properties.
 */
package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

data class BlockaidTokenMetadataResult(
    val type: String?,
    val name: String?,
    val symbol: String?,
    val decimals: Int?,
    @SerializedName("image_url")
    val imageUrl: String?,
    val description: String?,
    val deployer: String?,
    @SerializedName("deployer_balance")
    val deployerBalance: BlockaidAmount?,
    @SerializedName("contract_balance")
    val contractBalance: BlockaidAmount?,
    @SerializedName("owner_balance")
    val ownerBalance: BlockaidAmount?,
    val owner: String?,
    @SerializedName("creation_timestamp")
    val creationTimestamp: String?,
    @SerializedName("external_links")
    val externalLinks: BlockaidExternalLinks?,
    val urls: List<String>?,
    @SerializedName("malicious_urls")
    val maliciousUrls: List<String>?,
    @SerializedName("token_creation_initiator")
    val tokenCreationInitiator: String?,
)
