/*
 * Holds external links parsed by Gson from snake_case JSON keys; any link may be null.
 */
package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

data class BlockaidExternalLinks(
    val homepage: String?,
    @SerializedName("twitter_page") val twitterPage: String?,
    @SerializedName("telegram_channel_id") val telegramChannelId: String?
)
