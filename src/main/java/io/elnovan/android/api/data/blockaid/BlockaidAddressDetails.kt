/*
 * Describes an address: whether it is an EOA and its name tag.
 */
package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

data class BlockaidAddressDetails(
    @SerializedName("is_eoa") val isEoa: Boolean?,
    @SerializedName("name_tag") val nameTag: String?
)
