/*
 * Groups the fiat ramp providers, built from one Api.
 */
package io.elnovan.android.ramps

import io.elnovan.android.api.Api
import io.elnovan.android.ramps.noah.Noah

class Ramps(
    private val api: Api,
) {
    val noah = Noah(api.noah)
}
