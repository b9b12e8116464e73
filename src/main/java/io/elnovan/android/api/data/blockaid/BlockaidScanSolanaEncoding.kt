/*
 * Gson reads and writes these constants as the lowercase strings base58 and base64.
 */
package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

enum class BlockaidScanSolanaEncoding {
    @SerializedName("base58")
    BASE58,

    @SerializedName("base64")
    BASE64
}
