/*
 * Groups four preview image URLs of different sizes with a blurhash string and a predominant
 * colour string.
 */
package io.elnovan.android.api.data.ntfassetsbychain

data class Previews (
   val imageSmallUrl: String,
   val imageMediumUrl: String,
   val imageLargeUrl: String,
   val imageOpengraphUrl: String,
   val blurhash: String,
   val predominantColor: String
)
