// Stand-in for the R class the Android build generates for androidx.activity from its aar's R.txt (this Maven
// build has no resource step): the view-tag ids the library reads when a fragment is hosted.
@file:Suppress("ClassName", "ObjectPropertyName")
package androidx.activity

object R {
    object id {
        const val report_drawn = 0x7f0b0001
        const val view_tree_on_back_pressed_dispatcher_owner = 0x7f0b0002
    }
}
