/*
 * Describes a client by id and custodian, with nullable maps of addresses keyed by namespace and
 * wallets keyed by curve.
 */
package io.elnovan.android.storage.mobile

import io.elnovan.android.PortalCurve
import io.elnovan.android.api.data.ClientResponseCustodian

data class PortalKeychainClientMetadata(
    val id: String,
    val addresses: Map<PortalNamespace, String>?,
    val custodian: ClientResponseCustodian,
    val wallets: Map<PortalCurve, PortalKeychainClientMetadataWallet>?,
)
