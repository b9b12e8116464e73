/*
 * Lists the execution states a single-transaction action's transaction can be in, from creation
 * through signing and broadcast to confirmation.
 */
package io.elnovan.android.api.data.yieldxyz

/**
 * File: YieldXyzActionTransactionStatus.kt
 * Description: Transaction execution status for single-transaction actions
 */

/**
 * YieldXyzActionTransactionStatus
 *
 * Transaction execution status for single-transaction actions.
 */
enum class YieldXyzActionTransactionStatus {
    BLOCKED, BROADCASTED, CONFIRMED, CREATED, FAILED, NOT_FOUND, PENDING, SIGNED, SKIPPED,
    /**
     * UNKNOWN sits outside the alphabetical order of the other constants.
     */
    WAITING_FOR_SIGNATURE, UNKNOWN
}
