/*
 * Lists the kinds of on-chain transaction a single-transaction action can produce, covering
 * staking, delegation, resource freezing, withdrawals, bridging and swaps.
 */
package io.elnovan.android.api.data.yieldxyz

/**
 * File: YieldXyzActionTransactionType.kt
 * Description: Transaction type for single-transaction actions
 */

/**
 * YieldXyzActionTransactionType
 *
 * Transaction type for single-transaction actions.
 */
enum class YieldXyzActionTransactionType {
    /**
     * Constants run alphabetically, with UNKNOWN last; since enum ordinals follow declaration
     * order, inserting a constant shifts the ordinal of every later one.
     */
    APPROVAL, BRIDGE, CLAIM_REWARDS, CLAIM_UNSTAKED, COMPLETE_QUEUED_WITHDRAWALS, CREATE_ACCOUNT,
    CREATE_EIGENPOD, DELEGATE, DEPOSIT, FREEZE_BANDWIDTH, FREEZE_ENERGY, INFSTONES_CLAIM_REQUEST,
    INFSTONES_EXIT_REQUEST, INFSTONES_PROVISION, LOCK, LUGANODES_EXIT_REQUEST, LUGANODES_PROVISION,
    MERGE, MIGRATE, P2P_NODE_REQUEST, QUEUE_WITHDRAWALS, REBOND, RESTAKE, RESTAKE_REWARDS, REVEAL,
    REVOKE, SPLIT, STAKE, START_CHECKPOINT, SUPPLY, SWAP, UNDELEGATE, UNDELEGATE_BANDWIDTH,
    UNDELEGATE_ENERGY, UNFREEZE_BANDWIDTH, UNFREEZE_ENERGY, UNFREEZE_LEGACY, UNFREEZE_LEGACY_BANDWIDTH,
    UNFREEZE_LEGACY_ENERGY, UNLOCK, UNSTAKE, UNWRAP, UTXO_C_TO_P_IMPORT, UTXO_P_TO_C_IMPORT,
    VERIFY_CHECKPOINT_PROOFS, VERIFY_WITHDRAW_CREDENTIALS, VOTE, WITHDRAW, WITHDRAW_ALL, WRAP, UNKNOWN
}
