/*
 * Holds integer ID constants for 32 numbered accessibility custom actions, one clickable-span
 * action and ten view tags, as static fields on an abstract class. No code runs here; other code
 * only reads the values.
 */
package androidx.core;

/**
 * The class is abstract and has no members other than fields. The fields are public, static and
 * not final, so any code can reassign them, and readers always get the current value rather than a
 * copy fixed at compile time.
 */
public abstract class R$id {
    public static int accessibility_action_clickable_span = 2131296262;
    /**
     * Values rise by one in name-sorted order, not numeric order: action_0 is 2131296263, action_1
     * is 2131296264 and action_10 is 2131296265, while action_2 only comes at 2131296275, after
     * action_19. So an ID cannot be computed as a base plus the action index.
     */
    public static int accessibility_custom_action_0 = 2131296263;
    public static int accessibility_custom_action_1 = 2131296264;
    public static int accessibility_custom_action_10 = 2131296265;
    public static int accessibility_custom_action_11 = 2131296266;
    public static int accessibility_custom_action_12 = 2131296267;
    public static int accessibility_custom_action_13 = 2131296268;
    public static int accessibility_custom_action_14 = 2131296269;
    public static int accessibility_custom_action_15 = 2131296270;
    public static int accessibility_custom_action_16 = 2131296271;
    public static int accessibility_custom_action_17 = 2131296272;
    public static int accessibility_custom_action_18 = 2131296273;
    public static int accessibility_custom_action_19 = 2131296274;
    public static int accessibility_custom_action_2 = 2131296275;
    public static int accessibility_custom_action_20 = 2131296276;
    public static int accessibility_custom_action_21 = 2131296277;
    public static int accessibility_custom_action_22 = 2131296278;
    public static int accessibility_custom_action_23 = 2131296279;
    public static int accessibility_custom_action_24 = 2131296280;
    public static int accessibility_custom_action_25 = 2131296281;
    public static int accessibility_custom_action_26 = 2131296282;
    public static int accessibility_custom_action_27 = 2131296283;
    public static int accessibility_custom_action_28 = 2131296284;
    public static int accessibility_custom_action_29 = 2131296285;
    public static int accessibility_custom_action_3 = 2131296286;
    public static int accessibility_custom_action_30 = 2131296287;
    public static int accessibility_custom_action_31 = 2131296288;
    public static int accessibility_custom_action_4 = 2131296289;
    public static int accessibility_custom_action_5 = 2131296290;
    public static int accessibility_custom_action_6 = 2131296291;
    public static int accessibility_custom_action_7 = 2131296292;
    public static int accessibility_custom_action_8 = 2131296293;
    public static int accessibility_custom_action_9 = 2131296294;
    /**
     * The tag IDs start a separate run and are not all consecutive: tag_on_apply_window_listener
     * is 2131296453 and the next one, tag_screen_reader_focusable, is 2131296456.
     */
    public static int tag_accessibility_actions = 2131296448;
    public static int tag_accessibility_clickable_spans = 2131296449;
    public static int tag_accessibility_heading = 2131296450;
    public static int tag_accessibility_pane_title = 2131296451;
    public static int tag_compat_insets_dispatch = 2131296452;
    public static int tag_on_apply_window_listener = 2131296453;
    public static int tag_screen_reader_focusable = 2131296456;
    public static int tag_state_description = 2131296457;
    public static int tag_system_bar_state_monitor = 2131296458;
    public static int tag_window_insets_animation_callback = 2131296462;
}
