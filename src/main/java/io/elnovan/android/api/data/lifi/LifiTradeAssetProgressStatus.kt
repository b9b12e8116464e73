/*
 * Stages reported through the progress callback, each paired with a lowercase snake_case string
 * form held in value.
 */
package io.elnovan.android.api.data.lifi

enum class LifiTradeAssetProgressStatus(val value: String) {
    FETCHING_ROUTES("fetching_routes"),
    ROUTE_SELECTED("route_selected"),
    PREPARING_STEP("preparing_step"),
    SIGNING("signing"),
    SUBMITTED("submitted"),
    CONFIRMING("confirming"),
    LIFI_PENDING("lifi_pending"),
    STEP_DONE("step_done"),
    COMPLETE("complete"),
    FAILED("failed")
}
