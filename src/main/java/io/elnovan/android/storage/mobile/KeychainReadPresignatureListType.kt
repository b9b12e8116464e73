/*
 * Captures the generic List<PresignatureEntry> type so Gson can deserialize a JSON array into that
 * list.
 */
package io.elnovan.android.storage.mobile

import com.google.gson.reflect.TypeToken

import io.elnovan.android.mpc.data.PresignatureEntry

internal class KeychainReadPresignatureListType : TypeToken<List<PresignatureEntry>>()
