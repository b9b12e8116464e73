/*
 * Lists the mechanics categories a YieldXyzMechanics type can take, plus UNKNOWN.
 */
package io.elnovan.android.api.data.yieldxyz

enum class YieldXyzMechanicsType {
    staking,
    restaking,
    lending,
    vault,
    fixed_yield,
    real_world_asset,
    UNKNOWN
}
