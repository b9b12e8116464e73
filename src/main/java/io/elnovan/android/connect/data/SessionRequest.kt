/*
 * Carries a string id and topic around a ProviderRequestPayload given as params.
 */
package io.elnovan.android.connect.data

data class SessionRequest(val id: String, val params: ProviderRequestPayload, val topic: String)
