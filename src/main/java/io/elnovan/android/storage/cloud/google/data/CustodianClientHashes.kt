/*
 * Holds five hash strings, one per client platform, read from JSON by Gson.
 */
package io.elnovan.android.storage.cloud.google.data

import com.google.gson.annotations.SerializedName

data class CustodianClientHashes(
    val android: String,
    val default: String,
    val ios: String,
    @SerializedName("react_native")
    val reactNative: String,
    @SerializedName("web_sdk")
    val webSdk: String,
)
