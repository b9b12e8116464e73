/*
 * Lists HTTP methods, each carrying its upper-case wire name as value.
 */
package io.elnovan.android.utils.http.data

enum class HttpMethodType(val value: String) {
    GET("GET"),
    POST("POST"),
    PUT("PUT"),
    PATCH("PATCH"),
    DELETE("DELETE"),
}
