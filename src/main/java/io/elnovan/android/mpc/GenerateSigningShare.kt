/*
 * Picks the native MPC generate call by curve, passing the API key, both hosts and metadata JSON,
 * and returns its raw string result.
 */
package io.elnovan.android.mpc

import io.elnovan.android.PortalCurve

internal suspend fun Mpc.getSigningShareOnIo(curve: PortalCurve, metadataString: String): String {
    return when (curve) {
        PortalCurve.ED25519 -> {
            this.mpc.generateEd25519(this.apiKey, this.host, this.apiHost, metadataString)
        }
        PortalCurve.SECP256K1 -> {
            this.mpc.generateSecp256k1(
                this.apiKey, this.host, this.apiHost, metadataString
            )
        }
    }
}
