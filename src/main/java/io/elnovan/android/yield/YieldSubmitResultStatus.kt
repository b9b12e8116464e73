/*
 * Three-way submit outcome: success, partial success or failure.
 */
package io.elnovan.android.yield

enum class YieldSubmitResultStatus {
    SUCCESS,
    PARTIAL_SUCCESS,
    FAILED,
}
