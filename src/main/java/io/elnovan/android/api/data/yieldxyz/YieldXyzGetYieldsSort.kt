/*
 * Defines the four fixed sort orders a getYields request can use.
 */
package io.elnovan.android.api.data.yieldxyz

/**
 * The sort options for the getYields request.
 */
enum class YieldXyzGetYieldsSort {
    statusEnterAsc,
    statusEnterDesc,
    statusExitAsc,
    statusExitDesc
}
