// Stand-in for the R class the Android build generates for androidx.lifecycle.runtime from its aar's R.txt (this Maven
// build has no resource step): the view-tag ids the library reads when a fragment is hosted.
@file:Suppress("ClassName", "ObjectPropertyName")
package androidx.lifecycle.runtime

object R {
    object id {
        const val view_tree_lifecycle_owner = 0x7f0b0006
    }
}
