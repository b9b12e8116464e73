/*
 * Lists action states as uppercase constants that Gson matches by exact name.
 */
package io.elnovan.android.api.data.yieldxyz

enum class YieldXyzActionStatus {
    CANCELED,
    CREATED,
    WAITING_FOR_NEXT,
    PROCESSING,
    FAILED,
    SUCCESS,
    STALE,
    UNKNOWN,
}
