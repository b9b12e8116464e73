/*
 * Produces an ED25519 signing share by passing the metadata string to getSigningShare with the
 * ED25519 curve.
 */
package io.elnovan.android.mpc

import io.elnovan.android.PortalCurve

suspend fun Mpc.generateEd25519Share(
    metadataString: String
): String {
    return getSigningShare(PortalCurve.ED25519, metadataString)
}
