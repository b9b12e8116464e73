/*
 * Sorting with it puts lower stepIndex first, e.g. 0 before 2; equal indexes return 0, so a stable
 * sort keeps their input order.
 */
package io.elnovan.android.yield

import io.elnovan.android.api.data.yieldxyz.YieldXyzActionTransaction

/** Orders action transactions by their step index. */
internal class ExecuteAndTrackStepComparator : Comparator<YieldXyzActionTransaction> {
    override fun compare(a: YieldXyzActionTransaction, b: YieldXyzActionTransaction): Int =
        a.stepIndex.compareTo(b.stepIndex)
}
