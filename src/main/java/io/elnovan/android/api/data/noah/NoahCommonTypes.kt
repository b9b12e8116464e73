package io.elnovan.android.api.data.noah

// Common Types
