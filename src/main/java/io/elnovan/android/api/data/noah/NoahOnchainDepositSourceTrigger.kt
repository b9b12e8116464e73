/*
 * Declares no members, so it serves only as a shared type for onchain deposit trigger values.
 */
package io.elnovan.android.api.data.noah

interface NoahOnchainDepositSourceTrigger
