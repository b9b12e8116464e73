// Stand-in for the R class the Android build generates for androidx.fragment from its aar's R.txt (this Maven
// build has no resource step): the view-tag ids the library reads when a fragment is hosted.
@file:Suppress("ClassName", "ObjectPropertyName")
package androidx.fragment

object R {
    object id {
        const val fragment_container_view_tag = 0x7f0b0003
        const val special_effects_controller_view_tag = 0x7f0b0004
        const val visible_removing_fragment_view_tag = 0x7f0b0005
    }
}
