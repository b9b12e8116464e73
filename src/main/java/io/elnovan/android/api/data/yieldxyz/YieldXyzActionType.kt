/*
 * Lists the kinds of action a position can take; unlike the transaction types, it includes locked
 * variants such as STAKE_LOCKED and VOTE_LOCKED.
 */
package io.elnovan.android.api.data.yieldxyz

/**
 * File: YieldXyzActionType.kt
 * Description: Action type for position actions
 */

/**
 * YieldXyzActionType
 *
 * Action type for position actions.
 */
enum class YieldXyzActionType {
    STAKE, UNSTAKE, CLAIM_REWARDS, RESTAKE_REWARDS, WITHDRAW, WITHDRAW_ALL, RESTAKE,
    CLAIM_UNSTAKED, UNLOCK_LOCKED, STAKE_LOCKED, VOTE, REVOKE, VOTE_LOCKED, REVOTE, REBOND,
    MIGRATE, VERIFY_WITHDRAW_CREDENTIALS, DELEGATE, UNKNOWN
}
