/*
 * Two Tron resource kinds; no UNKNOWN constant, so Gson's default enum handling applies.
 */
package io.elnovan.android.api.data.yieldxyz

enum class YieldXyzTronResource { BANDWIDTH, ENERGY }
