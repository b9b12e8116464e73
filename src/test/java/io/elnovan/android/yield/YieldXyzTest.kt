package io.elnovan.android.yield

import io.elnovan.android.PortalTestBase
import io.elnovan.android.api.data.yieldxyz.YieldXyzActionIntent
import io.elnovan.android.api.data.yieldxyz.YieldXyzActionTransactionStatus
import io.elnovan.android.api.data.yieldxyz.YieldXyzBalanceQuery
import io.elnovan.android.api.data.yieldxyz.YieldXyzEnterArguments
import io.elnovan.android.api.data.yieldxyz.YieldXyzEnterRequest
import io.elnovan.android.api.data.yieldxyz.YieldXyzExitRequest
import io.elnovan.android.api.data.yieldxyz.YieldXyzActionTransactionType
import io.elnovan.android.api.data.yieldxyz.YieldXyzGetBalancesRequest
import io.elnovan.android.api.data.yieldxyz.YieldXyzGetHistoricalActionsRequest
import io.elnovan.android.api.data.yieldxyz.YieldXyzGetYieldsRequest
import io.elnovan.android.api.data.yieldxyz.YieldXyzManageYieldRequest
import io.elnovan.android.api.data.yieldxyz.YieldXyzMechanicsType
import io.elnovan.android.exceptions.PortalException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class YieldXyzTest : PortalTestBase() {
    private val holder = "0x7e5f4552091a69125d5dfcb7b8c2659029395bdf"

    @Test
    fun discoverValidatorsEnterTrackAndHistoryAnswerTheRequest() = runBlocking {
        val yieldxyz = portal.yield.yieldxyz
        val lending = yieldxyz.discover(YieldXyzGetYieldsRequest(network = "base", type = YieldXyzMechanicsType.lending))
            .getOrThrow().data!!.rawResponse.items
        assertTrue(lending.isNotEmpty() && lending.all { it.network == "base" && it.mechanics.type == YieldXyzMechanicsType.lending })
        val staking = yieldxyz.discover(YieldXyzGetYieldsRequest(network = "ethereum", type = YieldXyzMechanicsType.staking))
            .getOrThrow().data!!.rawResponse.items.single()

        val validator = portal.yield.getValidators(staking.id).getOrThrow().first()
        val entered = yieldxyz.enter(YieldXyzEnterRequest(staking.id, holder, YieldXyzEnterArguments(amount = "0.5", validatorAddress = validator.address)))
            .getOrThrow().data!!.rawResponse
        assertEquals(YieldXyzActionIntent.enter, entered.intent)
        assertEquals("0.5", entered.amount)
        val tx = entered.transactions.single()
        assertTrue(tx.unsignedTransaction!!.contains(holder) && tx.unsignedTransaction!!.contains(validator.address.drop(2)))

        val hash = "0x" + "cd".repeat(32)
        assertTrue(yieldxyz.track(tx.id, hash).getOrThrow())
        val tracked = yieldxyz.getTransaction(tx.id).getOrThrow().data!!.rawResponse
        assertEquals(hash, tracked.hash)
        assertEquals(YieldXyzActionTransactionStatus.BROADCASTED, tracked.status)
        val history = yieldxyz.getHistoricalActions(YieldXyzGetHistoricalActionsRequest(address = holder)).getOrThrow().data!!.rawResponse
        assertEquals(entered.id, history.items.single().id)
    }

    @Test
    fun serviceRefusalSurfacesAsYieldApiBadRequest() = runBlocking {
        val result = portal.yield.yieldxyz.enter(YieldXyzEnterRequest("ethereum-eth-native-staking", holder, YieldXyzEnterArguments(amount = "1")))
        val error = result.exceptionOrNull() as PortalException.Api.YieldApiBadRequest
        assertTrue(error.rawBody.contains("validatorAddress"))
        assertTrue(error.cause is PortalException.Api.HttpBadRequest)
    }

    @Test
    fun depositAndWithdrawSignSendAndConfirmEachTransaction() = runBlocking {
        val address = createWallet().ethereumAddress
        val yieldxyz = portal.yield.yieldxyz
        val progress = java.util.Collections.synchronizedList(mutableListOf<String>())
        val options = YieldSubmitOptions(onProgress = { progress += "${it.index}:${it.step}" }, pollIntervalMs = 50, timeoutMs = 5_000)

        val deposit = yieldxyz.deposit(YieldDepositParams(YieldActionTarget.ByChainAndToken("eip155:11155111", "USDC"), "1.5"), options).getOrThrow()
        assertEquals(YieldSubmitResultStatus.SUCCESS, deposit.status)
        assertEquals("eip155:11155111", deposit.chain)
        // Approval, then the supply itself, each sent from the wallet and confirmed before the next.
        assertEquals(2, deposit.hashes.size)
        assertTrue(deposit.hashes.all { state.rpc.evmTransaction(it)!!.from == address.lowercase() })
        assertEquals(listOf(0, 1).flatMap { i -> listOf("signing", "submitted", "confirming", "confirmed").map { "$i:$it" } }, progress.toList())

        val balance = yieldxyz.getBalances(YieldXyzGetBalancesRequest(listOf(YieldXyzBalanceQuery(address, "ethereum-sepolia"))))
            .getOrThrow().data!!.rawResponse.items.single { it.yieldId == deposit.yieldId }.balances.single()
        assertEquals("1.5", balance.amount)
        val claim = balance.pendingActions.single()
        val managed = yieldxyz.manage(YieldXyzManageYieldRequest(deposit.yieldId, address, action = claim.type, passthrough = claim.passthrough))
            .getOrThrow().data!!.rawResponse
        assertEquals(YieldXyzActionIntent.manage, managed.intent)
        assertEquals(YieldXyzActionTransactionType.CLAIM_REWARDS, managed.transactions.single().type)

        val withdrawal = yieldxyz.withdraw(YieldDepositParams(YieldActionTarget.ByYieldId(deposit.yieldId), "0.5"), options).getOrThrow()
        assertEquals(YieldSubmitResultStatus.SUCCESS, withdrawal.status)
        assertEquals(address.lowercase(), state.rpc.evmTransaction(withdrawal.hashes.single())!!.from)
        // What is left can be exited; more than that the service refuses.
        val exit = yieldxyz.exit(YieldXyzExitRequest(deposit.yieldId, address, YieldXyzEnterArguments(amount = "1.0"))).getOrThrow().data!!.rawResponse
        assertEquals(YieldXyzActionTransactionType.WITHDRAW, exit.transactions.single().type)
        val refused = yieldxyz.withdraw(YieldDepositParams(YieldActionTarget.ByYieldId(deposit.yieldId), "1.5"), options)
        assertTrue(refused.exceptionOrNull() is PortalException.Api.YieldApiBadRequest)
    }
}
