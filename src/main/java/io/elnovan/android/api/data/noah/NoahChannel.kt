/*
 * Describes one payment channel for a fiat currency and country, with limits, rate and processing
 * time, plus optional computed values and form data.
 */
package io.elnovan.android.api.data.noah

data class NoahChannel(
    val id: String,
    val paymentMethodCategory: String,
    val paymentMethodType: String,
    val fiatCurrency: String,
    val country: String,
    val limits: NoahChannelLimits,
    val rate: String,
    val processingSeconds: Int,
    val calculated: NoahChannelCalculated? = null,
    val paymentMethods: List<NoahChannelPaymentMethodDisplay>? = null,
    val processingTier: String? = null,
    val formSchema: Map<String, Any>? = null,
    val formMetadata: NoahFormMetadata? = null,
    val issuer: String? = null
)
