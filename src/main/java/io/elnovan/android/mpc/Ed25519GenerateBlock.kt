package io.elnovan.android.mpc

import io.elnovan.android.PortalCurve

/**
 * Top-level reference for Mpc.ed25519Generate
 */
internal suspend fun Mpc.ed25519GenerateBlock(metadataString: String): String =
    getSigningShare(
        curve = PortalCurve.ED25519,
        metadataString = metadataString
    )
