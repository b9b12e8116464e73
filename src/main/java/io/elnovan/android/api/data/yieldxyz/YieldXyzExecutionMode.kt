/*
 * Two execution modes whose constant names are lowercase, as `name` returns them.
 */
package io.elnovan.android.api.data.yieldxyz

enum class YieldXyzExecutionMode {
    individual,
    batched
}
