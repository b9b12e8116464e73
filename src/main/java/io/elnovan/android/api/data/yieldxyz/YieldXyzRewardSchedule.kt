/*
 * Lists the periods a reward schedule can name, from block to campaign, plus UNKNOWN.
 */
package io.elnovan.android.api.data.yieldxyz

enum class YieldXyzRewardSchedule {
    block,
    hour,
    day,
    week,
    month,
    era,
    epoch,
    campaign,
    UNKNOWN
}
