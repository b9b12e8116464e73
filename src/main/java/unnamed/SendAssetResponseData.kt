package unnamed

/**
 * txHash is non-null in Kotlin, yet Gson can still leave it null.
 */
data class SendAssetResponseData (
    val txHash: String
)
