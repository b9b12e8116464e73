// Stand-in for the R class the Android build generates for androidx.core from its aar's R.txt (this Maven
// build has no resource step): the ids its view helpers (ViewCompat and kin) read, as when a fragment's view is made.
@file:Suppress("ClassName", "ObjectPropertyName")
package androidx.core

/**
 * Each id here is a Kotlin const, so code compiled against this stub inlines these fixed numbers,
 * whereas the R class the Android build generates for a library gets its id values assigned when
 * the app's resources are processed.
 */
object R {
    object id {
        const val accessibility_action_clickable_span = 0x7f0c0001
        const val accessibility_custom_action_0 = 0x7f0c0002
        const val accessibility_custom_action_1 = 0x7f0c0003
        const val accessibility_custom_action_10 = 0x7f0c0004
        const val accessibility_custom_action_11 = 0x7f0c0005
        const val accessibility_custom_action_12 = 0x7f0c0006
        const val accessibility_custom_action_13 = 0x7f0c0007
        const val accessibility_custom_action_14 = 0x7f0c0008
        const val accessibility_custom_action_15 = 0x7f0c0009
        const val accessibility_custom_action_16 = 0x7f0c000a
        const val accessibility_custom_action_17 = 0x7f0c000b
        const val accessibility_custom_action_18 = 0x7f0c000c
        const val accessibility_custom_action_19 = 0x7f0c000d
        const val accessibility_custom_action_2 = 0x7f0c000e
        const val accessibility_custom_action_20 = 0x7f0c000f
        const val accessibility_custom_action_21 = 0x7f0c0010
        const val accessibility_custom_action_22 = 0x7f0c0011
        const val accessibility_custom_action_23 = 0x7f0c0012
        const val accessibility_custom_action_24 = 0x7f0c0013
        const val accessibility_custom_action_25 = 0x7f0c0014
        const val accessibility_custom_action_26 = 0x7f0c0015
        const val accessibility_custom_action_27 = 0x7f0c0016
        const val accessibility_custom_action_28 = 0x7f0c0017
        const val accessibility_custom_action_29 = 0x7f0c0018
        const val accessibility_custom_action_3 = 0x7f0c0019
        const val accessibility_custom_action_30 = 0x7f0c001a
        const val accessibility_custom_action_31 = 0x7f0c001b
        const val accessibility_custom_action_4 = 0x7f0c001c
        const val accessibility_custom_action_5 = 0x7f0c001d
        const val accessibility_custom_action_6 = 0x7f0c001e
        const val accessibility_custom_action_7 = 0x7f0c001f
        const val accessibility_custom_action_8 = 0x7f0c0020
        const val accessibility_custom_action_9 = 0x7f0c0021
        const val tag_accessibility_actions = 0x7f0c0022
        const val tag_accessibility_clickable_spans = 0x7f0c0023
        const val tag_accessibility_heading = 0x7f0c0024
        const val tag_accessibility_pane_title = 0x7f0c0025
        const val tag_on_apply_window_listener = 0x7f0c0026
        const val tag_on_receive_content_listener = 0x7f0c0027
        const val tag_on_receive_content_mime_types = 0x7f0c0028
        const val tag_screen_reader_focusable = 0x7f0c0029
        const val tag_state_description = 0x7f0c002a
        const val tag_transition_group = 0x7f0c002b
        const val tag_unhandled_key_event_manager = 0x7f0c002c
        const val tag_unhandled_key_listeners = 0x7f0c002d
        const val tag_window_insets_animation_callback = 0x7f0c002e
    }
}
