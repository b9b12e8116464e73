/*
 * Models the request body for a payout quote: a channel, a crypto currency, optional form, fee and
 * payment fields, and exactly one amount held as a string. Every instance passes through the init
 * check, and the companion factories give callers a way to build one whose single amount is fixed
 * by the method signature.
 */
package io.elnovan.android.api.data.noah

/**
 * Request body for the get Noah payout quote endpoint.
 *
 * Provide exactly one of [fiatAmount] or [cryptoAmount]; construction fails with both or with neither.
 */
data class NoahGetPayoutQuoteRequest(
  val channelId: String,
  val cryptoCurrency: String,
  /** Quote by fiat amount. Mutually exclusive with [cryptoAmount]. */
  val fiatAmount: String? = null,
  /** Quote by crypto amount. Mutually exclusive with [fiatAmount]. */
  val cryptoAmount: String? = null,
  val quoted: Boolean? = null,
  val form: Map<String, Any>? = null,
  val fiatCurrency: String? = null,
  val paymentMethodId: String? = null,
  val formSessionId: String? = null,
  val businessFee: NoahBusinessFee? = null
) {
  /**
   * The check compares the two null tests. Both null gives false != false, which is false, so
   * require throws IllegalArgumentException. fiatAmount "100" with cryptoAmount null gives false
   * != true, which passes. The data-class copy also calls the constructor, so a copy that fills in
   * the second amount throws too.
   */
  init {
    // Enforce "exactly one of fiatAmount or cryptoAmount" at construction time.
    require((fiatAmount == null) != (cryptoAmount == null)) {
      "Provide exactly one of fiatAmount or cryptoAmount"
    }
  }

  companion object {
    /** Construct a request anchored by [fiatAmount]. */
    @JvmStatic
    fun withFiatAmount(
      channelId: String,
      cryptoCurrency: String,
      fiatAmount: String,
      quoted: Boolean? = null,
      form: Map<String, Any>? = null,
      fiatCurrency: String? = null,
      paymentMethodId: String? = null,
      formSessionId: String? = null,
      businessFee: NoahBusinessFee? = null
    ) = NoahGetPayoutQuoteRequest(
      channelId = channelId,
      cryptoCurrency = cryptoCurrency,
      fiatAmount = fiatAmount,
      quoted = quoted,
      form = form,
      fiatCurrency = fiatCurrency,
      paymentMethodId = paymentMethodId,
      formSessionId = formSessionId,
      businessFee = businessFee
    )

    /** Construct a request anchored by [cryptoAmount]. */
    @JvmStatic
    fun withCryptoAmount(
      channelId: String,
      cryptoCurrency: String,
      cryptoAmount: String,
      quoted: Boolean? = null,
      form: Map<String, Any>? = null,
      fiatCurrency: String? = null,
      paymentMethodId: String? = null,
      formSessionId: String? = null,
      businessFee: NoahBusinessFee? = null
    ) = NoahGetPayoutQuoteRequest(
      channelId = channelId,
      cryptoCurrency = cryptoCurrency,
      cryptoAmount = cryptoAmount,
      quoted = quoted,
      form = form,
      fiatCurrency = fiatCurrency,
      paymentMethodId = paymentMethodId,
      formSessionId = formSessionId,
      businessFee = businessFee
    )
  }
}
