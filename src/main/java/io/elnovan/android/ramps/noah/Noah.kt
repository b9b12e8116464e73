/*
 * Wraps the Noah fiat on-ramp and off-ramp endpoints of NoahApi behind suspend methods for KYC,
 * pay-in and pay-out. The class keeps no state beyond the injected api, so nothing here checks or
 * enforces the order of calls. Any sequencing, such as fetching payout channels before a form or
 * quote, is left to the caller.
 */
package io.elnovan.android.ramps.noah

import io.elnovan.android.api.NoahApi
import io.elnovan.android.api.data.noah.NoahGetPaymentMethodsRequest
import io.elnovan.android.api.data.noah.NoahGetPaymentMethodsResponse
import io.elnovan.android.api.data.noah.NoahGetPayoutChannelFormResponse
import io.elnovan.android.api.data.noah.NoahGetPayoutChannelsRequest
import io.elnovan.android.api.data.noah.NoahGetPayoutChannelsResponse
import io.elnovan.android.api.data.noah.NoahGetPayoutCountriesResponse
import io.elnovan.android.api.data.noah.NoahGetPayoutQuoteRequest
import io.elnovan.android.api.data.noah.NoahGetPayoutQuoteResponse
import io.elnovan.android.api.data.noah.NoahInitiateKycRequest
import io.elnovan.android.api.data.noah.NoahInitiateKycResponse
import io.elnovan.android.api.data.noah.NoahInitiatePayinRequest
import io.elnovan.android.api.data.noah.NoahInitiatePayinResponse
import io.elnovan.android.api.data.noah.NoahInitiatePayoutRequest
import io.elnovan.android.api.data.noah.NoahInitiatePayoutResponse
import io.elnovan.android.api.data.noah.NoahSimulatePayinRequest
import io.elnovan.android.api.data.noah.NoahSimulatePayinResponse

/**
 * Noah fiat-ramp client.
 *
 * Each call is delegated to [NoahApi] and its result returned unchanged.
 */
class Noah(private val api: NoahApi) {

    // KYC
    suspend fun initiateKyc(request: NoahInitiateKycRequest): Result<NoahInitiateKycResponse> =
        api.initiateKyc(request)

    // PayIn
    suspend fun initiatePayin(request: NoahInitiatePayinRequest): Result<NoahInitiatePayinResponse> =
        api.initiatePayin(request)

    /**
     * The Result comes straight from the api. Failures are not retried, wrapped or turned into
     * exceptions here.
     */
    suspend fun simulatePayin(request: NoahSimulatePayinRequest): Result<NoahSimulatePayinResponse> =
        api.simulatePayin(request)

    /**
     * When called with no argument, the default builds a new NoahGetPaymentMethodsRequest on each
     * call, using that type's own defaults.
     */
    suspend fun getPaymentMethods(
        request: NoahGetPaymentMethodsRequest = NoahGetPaymentMethodsRequest(),
    ): Result<NoahGetPaymentMethodsResponse> = api.getPaymentMethods(request)

    // PayOut
    suspend fun getPayoutCountries(): Result<NoahGetPayoutCountriesResponse> =
        api.getPayoutCountries()

    suspend fun getPayoutChannels(
        request: NoahGetPayoutChannelsRequest,
    ): Result<NoahGetPayoutChannelsResponse> = api.getPayoutChannels(request)

    /**
     * channelId is forwarded as given, with no blank or format check in this class.
     */
    suspend fun getPayoutChannelForm(channelId: String): Result<NoahGetPayoutChannelFormResponse> =
        api.getPayoutChannelForm(channelId)

    /**
     * The quote response is returned untouched. No amount or currency is validated before the
     * request goes out.
     */
    suspend fun getPayoutQuote(
        request: NoahGetPayoutQuoteRequest,
    ): Result<NoahGetPayoutQuoteResponse> = api.getPayoutQuote(request)

    /**
     * Like every method here, this suspends until the api returns and then hands back its Result
     * unchanged.
     */
    suspend fun initiatePayout(
        request: NoahInitiatePayoutRequest,
    ): Result<NoahInitiatePayoutResponse> = api.initiatePayout(request)
}
