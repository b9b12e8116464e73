/*
 * Request payload pairing a share string with the client platform name and version.
 */
package io.elnovan.android.mpc.data

data class PresignWithEnclaveApiRequest(
    val share: String,
    val clientPlatform: String = MpcMetadata.CLIENT_PLATFORM,
    val clientPlatformVersion: String
)
