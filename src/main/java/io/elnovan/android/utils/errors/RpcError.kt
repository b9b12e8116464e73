/*
 * RpcError subclasses java.lang.Error and carries no message or fields.
 */
package io.elnovan.android.utils.errors

class RpcError: Error()
