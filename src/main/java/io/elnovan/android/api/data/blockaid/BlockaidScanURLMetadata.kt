package io.elnovan.android.api.data.blockaid

/**
 * Optional metadata containing context and additional information on the URL to scan
 *
 * @property type - Value of "catalog" means that the URL is a dapp catalog and it used for admin
 * To track malicious dapps. With value of "wallet" then it does not get added to dapp Catalog and its for normal users.
 * */
data class BlockaidScanURLMetadata(
    val type: BlockaidScanURLMetadataType? = null,
)
