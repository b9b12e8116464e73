package unnamed

/**
 * Both fields default to null, so either, both or neither may be set.
 */
data class SendAssetResponse (
    val data: SendAssetResponseData? = null,
    val error: String? = null
)
