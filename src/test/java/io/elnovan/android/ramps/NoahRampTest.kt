/*
 * Walks the ramp client's two flows against the test server. kycAndPayin starts KYC, opens a payin
 * that returns bank details, simulates a deposit to them and finds that payment method in the
 * listing. payoutFromChannelToDepositRule goes from payout countries to a paged channel list, then
 * the channel's form, a quoted payout, and initiatePayout, whose deposit rule must mirror the
 * trigger's conditions. A trigger with an unverifiable signed quote is refused. Every call returns
 * a Result read with getOrThrow, so any failure becomes the test's exception.
 */
package io.elnovan.android.ramps

import io.elnovan.android.PortalTestBase
import io.elnovan.android.api.data.noah.NoahComparisonOperator
import io.elnovan.android.api.data.noah.NoahCustomerType
import io.elnovan.android.api.data.noah.NoahGetPaymentMethodsRequest
import io.elnovan.android.api.data.noah.NoahGetPayoutChannelsRequest
import io.elnovan.android.api.data.noah.NoahGetPayoutQuoteRequest
import io.elnovan.android.api.data.noah.NoahInitiateKycRequest
import io.elnovan.android.api.data.noah.NoahInitiatePayinRequest
import io.elnovan.android.api.data.noah.NoahInitiatePayoutRequest
import io.elnovan.android.api.data.noah.NoahNetworkOnlyOnchainDepositSourceTriggerCondition
import io.elnovan.android.api.data.noah.NoahPaymentMethodCapability
import io.elnovan.android.api.data.noah.NoahQuotedOnchainDepositSourceTriggerInput
import io.elnovan.android.api.data.noah.NoahSimulatePayinRequest
import io.elnovan.android.api.data.noah.NoahSingleOnchainDepositSourceTriggerAmountCondition
import io.elnovan.android.api.data.noah.NoahSingleOnchainDepositSourceTriggerCondition
import io.elnovan.android.api.data.noah.NoahSingleOnchainDepositSourceTriggerInput
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.math.BigDecimal

class NoahRampTest : PortalTestBase() {
    /**
     * Destination address for the payin and source address for the payout trigger.
     */
    private val wallet = "0x1111111111111111111111111111111111111111"

    @Test
    fun kycAndPayin() = runBlocking {
        val noah = portal.ramps.noah

        // The hosted url must carry returnUrl percent-encoded and the customer type in its display
        // form.
        val kyc = noah.initiateKyc(NoahInitiateKycRequest(returnUrl = "myapp://kyc-done", customerType = NoahCustomerType.INDIVIDUAL))
            .getOrThrow().data
        assertTrue(kyc.hostedUrl.contains("returnUrl=myapp%3A%2F%2Fkyc-done"))
        assertTrue(kyc.hostedUrl.contains("customerType=Individual"))

        val payin = noah.initiatePayin(NoahInitiatePayinRequest(fiatCurrency = "EUR", cryptoCurrency = "USDC",
            network = "eip155:8453", destinationAddress = wallet)).getOrThrow().data
        // The bank details describe the transfer to make, with the fee in the requested fiat
        // currency and the requested network.
        assertEquals("BankSepa", payin.bankDetails.paymentMethodType)
        assertEquals("EUR" to "eip155:8453", payin.bankDetails.fee.fiatCurrencyCode to payin.bankDetails.network)

        // Simulating a deposit against the returned payment method gives back the same reference
        // shown in the bank details.
        val deposit = noah.simulatePayin(NoahSimulatePayinRequest(payin.bankDetails.paymentMethodId, "25.00", "EUR")).getOrThrow().data
        assertEquals(payin.bankDetails.reference, deposit.reference)

        // Filtering by the PAYIN_TO capability lists only the payment method created above.
        val methods = noah.getPaymentMethods(NoahGetPaymentMethodsRequest(capability = NoahPaymentMethodCapability.PAYIN_TO))
            .getOrThrow().data.paymentMethods
        assertEquals(listOf(payin.bankDetails.paymentMethodId), methods.map { it.id })
    }

    @Test
    fun payoutFromChannelToDepositRule() = runBlocking {
        val noah = portal.ramps.noah

        // Each country maps to the fiat currencies available there.
        val countries = noah.getPayoutCountries().getOrThrow().data.countries
        assertEquals(listOf("GBP"), countries["GB"])

        // pageSize = 1 forces a second page, so the first response must carry a pageToken.
        val channels = noah.getPayoutChannels(NoahGetPayoutChannelsRequest(cryptoCurrency = "USDC", country = "GB",
            fiatAmount = "100", pageSize = 1)).getOrThrow().data
        val channel = channels.items.single()
        assertEquals("GB" to "GBP", channel.country to channel.fiatCurrency)
        assertEquals("1.50", channel.calculated!!.totalFee)
        assertNotNull(channels.pageToken)
        // Fetching with that token returns the remaining channels, with no further token and
        // without repeating the first channel.
        val next = noah.getPayoutChannels(NoahGetPayoutChannelsRequest(cryptoCurrency = "USDC", country = "GB",
            pageToken = channels.pageToken)).getOrThrow().data
        assertNull(next.pageToken)
        assertTrue(next.items.none { it.id == channel.id })

        val form = noah.getPayoutChannelForm(channel.id).getOrThrow().data
        // The schema's required list names the keys that the form in the quote request fills in.
        assertEquals(listOf("accountHolderName", "accountNumber"), form.formSchema!!["required"])

        // With the form's required fields filled in, the quote needs no further step.
        val quote = noah.getPayoutQuote(NoahGetPayoutQuoteRequest.withFiatAmount(channel.id, "USDC", "100", quoted = true,
            form = mapOf("accountHolderName" to "Ada Lovelace", "accountNumber" to "12345678"))).getOrThrow().data
        assertNull(quote.nextStep)
        assertEquals("1.50", quote.totalFee)
        // (100 + 1.50) GBP at 0.79 GBP per USDC
        assertEquals(BigDecimal("101.50").divide(BigDecimal("0.79"), 6, java.math.RoundingMode.UP), BigDecimal(quote.cryptoAmountEstimate))
        // The signed quote's expiry is reused in both the trigger and the payout request.
        val signed = quote.quote!!

        // The trigger travels in the request and the deposit rule follows its conditions.
        val trigger = NoahSingleOnchainDepositSourceTriggerInput(
            conditions = listOf(NoahSingleOnchainDepositSourceTriggerCondition(
                listOf(NoahSingleOnchainDepositSourceTriggerAmountCondition(NoahComparisonOperator.GTEQ, quote.cryptoAmountEstimate)),
                "eip155:8453")),
            sourceAddress = wallet, expiry = signed.expiry, nonce = "1")
        // payoutId ties the payout to the quote, and nonce 1 matches the trigger's nonce.
        val payout = noah.initiatePayout(NoahInitiatePayoutRequest(payoutId = quote.payoutId, sourceAddress = wallet,
            expiry = signed.expiry, nonce = "1", network = "eip155:8453", trigger = trigger)).getOrThrow().data
        // The deposit rule has exactly one condition, and it points at the payout's own deposit
        // address.
        val condition = payout.conditions!!.single()
        assertEquals(payout.destinationAddress, condition.destinationAddress)
        assertEquals("GTEQ" to quote.cryptoAmountEstimate, condition.amountConditions.single().let { it.comparisonOperator to it.value })
        assertEquals("USDC" to "eip155:8453", condition.cryptoCurrency to condition.network)
        // Differs from the accepted call only in the trigger kind, its signed quote and the nonce;
        // this call must fail.
        val forged = NoahQuotedOnchainDepositSourceTriggerInput(signedQuote = "forged",
            conditions = listOf(NoahNetworkOnlyOnchainDepositSourceTriggerCondition("eip155:8453")), sourceAddress = wallet, nonce = "2")
        assertTrue(noah.initiatePayout(NoahInitiatePayoutRequest(payoutId = quote.payoutId, sourceAddress = wallet,
            expiry = signed.expiry, nonce = "2", network = "eip155:8453", trigger = forged)).isFailure)
    }
}
