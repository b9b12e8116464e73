package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

/**
 * Represents the different types of metadata available with a scan URL
 *
 * @property CATALOG - This tag represents URL belong to the dapp catalog, for admin.
 * @property WALLET - This tag represents URL belong to the wallet, for normal users
 * */
enum class BlockaidScanURLMetadataType {
    /**
     * This tag represents URL belong to the dapp catalog, for admin.
     * */
    @SerializedName("catalog")
    CATALOG,

    /**
     * This tag represents URL belong to the wallet, for normal users
     * */
    @SerializedName("wallet")
    WALLET,
}
