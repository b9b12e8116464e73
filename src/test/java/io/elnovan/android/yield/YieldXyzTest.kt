package io.elnovan.android.yield

import io.elnovan.android.PortalTestBase
import io.elnovan.android.api.data.yieldxyz.YieldXyzActionIntent
import io.elnovan.android.api.data.yieldxyz.YieldXyzActionTransactionStatus
import io.elnovan.android.api.data.yieldxyz.YieldXyzBalanceQuery
import io.elnovan.android.api.data.yieldxyz.YieldXyzEnterArguments
import io.elnovan.android.api.data.yieldxyz.YieldXyzEnterRequest
import io.elnovan.android.api.data.yieldxyz.YieldXyzGetBalancesRequest
import io.elnovan.android.api.data.yieldxyz.YieldXyzGetHistoricalActionsRequest
import io.elnovan.android.api.data.yieldxyz.YieldXyzGetYieldsRequest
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
        // Nothing reached the chain, so the position is still empty.
        val balance = yieldxyz.getBalances(YieldXyzGetBalancesRequest(listOf(YieldXyzBalanceQuery(holder, "ethereum", staking.id))))
            .getOrThrow().data!!.rawResponse.items.single().balances.single()
        assertEquals("0", balance.amount)
    }

    @Test
    fun serviceRefusalSurfacesAsYieldApiBadRequest() = runBlocking {
        val result = portal.yield.yieldxyz.enter(YieldXyzEnterRequest("ethereum-eth-native-staking", holder, YieldXyzEnterArguments(amount = "1")))
        val error = result.exceptionOrNull() as PortalException.Api.YieldApiBadRequest
        assertTrue(error.rawBody.contains("validatorAddress"))
        assertTrue(error.cause is PortalException.Api.HttpBadRequest)
    }
}
