/*
 * Records which PortalCurve each PortalNamespace is paired with in keychain metadata.
 */
package io.elnovan.android.storage.mobile

import io.elnovan.android.PortalCurve

data class PortalKeychainMetadata(
    val namespaces: Map<PortalNamespace, PortalCurve>
)
