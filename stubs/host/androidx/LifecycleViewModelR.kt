// Stand-in for the R class the Android build generates for androidx.lifecycle.viewmodel from its aar's R.txt (this Maven
// build has no resource step): the view-tag ids the library reads when a fragment is hosted.
@file:Suppress("ClassName", "ObjectPropertyName")
package androidx.lifecycle.viewmodel

object R {
    object id {
        const val view_tree_view_model_store_owner = 0x7f0b0007
    }
}
