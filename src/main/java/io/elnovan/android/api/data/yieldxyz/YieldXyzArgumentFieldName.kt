/*
 * Names the fields an argument descriptor may contain. Constants are lowerCamelCase, so each
 * constant's name string keeps that casing; only UNKNOWN is upper case.
 */
package io.elnovan.android.api.data.yieldxyz

/**
 * File: YieldXyzArgumentFieldName.kt
 * Description: Name of an argument field.
 */

/**
 * YieldXyzArgumentFieldName
 *
 * Name of an argument field.
 */
enum class YieldXyzArgumentFieldName {
    amount, validatorAddress, validatorAddresses, receiverAddress, providerId, duration, inputToken,
    subnetId, tronResource, feeConfigurationId, cosmosPubKey, tezosPubKey, cAddressBech,
    pAddressBech, executionMode, ledgerWalletApiCompatible, UNKNOWN
}
