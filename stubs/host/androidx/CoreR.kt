// Stand-in for the R class the Android build generates for androidx.core from its aar's R.txt (this Maven
// build has no resource step): the library's ids, which ViewCompat reads when a fragment's view is made.
@file:Suppress("ClassName", "ObjectPropertyName")
package androidx.core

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
        const val action_container = 0x7f0c0022
        const val action_divider = 0x7f0c0023
        const val action_image = 0x7f0c0024
        const val action_text = 0x7f0c0025
        const val actions = 0x7f0c0026
        const val async = 0x7f0c0027
        const val blocking = 0x7f0c0028
        const val chronometer = 0x7f0c0029
        const val dialog_button = 0x7f0c002a
        const val edit_text_id = 0x7f0c002b
        const val forever = 0x7f0c002c
        const val hide_ime_id = 0x7f0c002d
        const val icon = 0x7f0c002e
        const val icon_group = 0x7f0c002f
        const val info = 0x7f0c0030
        const val italic = 0x7f0c0031
        const val line1 = 0x7f0c0032
        const val line3 = 0x7f0c0033
        const val normal = 0x7f0c0034
        const val notification_background = 0x7f0c0035
        const val notification_main_column = 0x7f0c0036
        const val notification_main_column_container = 0x7f0c0037
        const val right_icon = 0x7f0c0038
        const val right_side = 0x7f0c0039
        const val tag_accessibility_actions = 0x7f0c003a
        const val tag_accessibility_clickable_spans = 0x7f0c003b
        const val tag_accessibility_heading = 0x7f0c003c
        const val tag_accessibility_pane_title = 0x7f0c003d
        const val tag_on_apply_window_listener = 0x7f0c003e
        const val tag_on_receive_content_listener = 0x7f0c003f
        const val tag_on_receive_content_mime_types = 0x7f0c0040
        const val tag_screen_reader_focusable = 0x7f0c0041
        const val tag_state_description = 0x7f0c0042
        const val tag_transition_group = 0x7f0c0043
        const val tag_unhandled_key_event_manager = 0x7f0c0044
        const val tag_unhandled_key_listeners = 0x7f0c0045
        const val tag_window_insets_animation_callback = 0x7f0c0046
        const val text = 0x7f0c0047
        const val text2 = 0x7f0c0048
        const val time = 0x7f0c0049
        const val title = 0x7f0c004a
    }
}
