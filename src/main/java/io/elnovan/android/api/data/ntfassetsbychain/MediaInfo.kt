/*
 * Bundles previews, which are required, with an animation URL and background color that may be
 * null.
 */
package io.elnovan.android.api.data.ntfassetsbychain

data class MediaInfo(
    val previews: Previews,
    val animationUrl: String?,
    val backgroundColor: String?,
)
