package io.elnovan.android.delegations
