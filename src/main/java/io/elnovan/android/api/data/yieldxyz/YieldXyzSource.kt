/*
 * Lists the kinds of source a rate component can name, with UNKNOWN as a separate value.
 */
package io.elnovan.android.api.data.yieldxyz

enum class YieldXyzSource {
    staking,
    restaking,
    protocol_incentive,
    points,
    lending,
    lending_interest,
    mev,
    real_world_asset_yield,
    validator_commission,
    UNKNOWN
}
