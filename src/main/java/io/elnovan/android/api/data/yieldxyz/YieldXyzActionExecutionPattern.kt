/*
 * Names the action execution patterns; Gson matches these lowercase constants by exact name.
 */
package io.elnovan.android.api.data.yieldxyz

enum class YieldXyzActionExecutionPattern {
    synchronous,
    asynchronous,
    batch,
    UNKNOWN,
}
