package io.elnovan.android.api.data.lifi
