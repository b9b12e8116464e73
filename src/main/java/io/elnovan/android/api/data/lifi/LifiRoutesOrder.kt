/*
 * Two ranking choices for routes, chosen through the order field of the request options.
 */
package io.elnovan.android.api.data.lifi

enum class LifiRoutesOrder {
    FASTEST,
    CHEAPEST;
}
