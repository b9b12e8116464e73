package io.elnovan.android.api.data.blockaid

/**
 * Data holder used to define the request body for the Blockaid scan URL Api call
 *
 * @property url - The URL of the web application or website on which the transaction or signed data will be used.
 * @property metadata - Optional metadata containing context and additional information on the URL to scan.
 * */
data class BlockaidScanURLRequest(
    val url: String,
    val metadata: BlockaidScanURLMetadata? = null,
)
