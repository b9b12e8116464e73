/*
 * Groups yield features around one YieldXyz client, built from api.yieldxyz and the optional
 * portal dependency.
 */
package io.elnovan.android.yield

import io.elnovan.android.api.Api
import io.elnovan.android.api.data.yieldxyz.YieldXyzValidator

class Yield(
    private val api: Api,
    portal: YieldXyzPortalDependency? = null,
) {
    val yieldxyz: YieldXyz = YieldXyz(api.yieldxyz, portal)

    /**
     * Forwards to yieldxyz and returns its Result unchanged.
     */
    suspend fun getValidators(yieldId: String): Result<List<YieldXyzValidator>> {
        return yieldxyz.getValidators(yieldId)
    }
}
