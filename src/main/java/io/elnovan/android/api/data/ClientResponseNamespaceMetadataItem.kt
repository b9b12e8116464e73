/*
 * Pairs an address string with its curve as one immutable value.
 */
package io.elnovan.android.api.data

import io.elnovan.android.PortalCurve

data class ClientResponseNamespaceMetadataItem(
    val address: String,
    val curve: PortalCurve
)
