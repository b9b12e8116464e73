/*
 * Groups the Hypernative and Blockaid scanners, both built from one Api.
 */
package io.elnovan.android.security

import io.elnovan.android.api.Api

class Security(
    private val api: Api,
) {
    val hypernative = Hypernative(api.hypernative)
    val blockaid = Blockaid(api.blockaid)
}
