package io.elnovan.android.yield
