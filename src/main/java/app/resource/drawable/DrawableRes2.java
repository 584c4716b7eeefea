/*
 * Holds int identifiers for named drawables as public static final fields that other code reads
 * directly; there are no methods and no mutable state. Most fields are compile-time constants with
 * inline initializers, so the compiler copies their values into the classes that use them. The
 * rest are blank finals that the static initializer sets once, so each read of one of them goes to
 * this class at run time, after the class has been initialized. From the first field through
 * reflesh_on the values rise in declaration order, but the last three fields carry lower values
 * than every group above them.
 */
package app.resource.drawable;

/**
 * Declared final with no constructor, so the compiler supplies a public no-argument one. Every
 * member is static, so callers read the fields through the class name, and an instance carries no
 * data.
 */
public final class DrawableRes2 {
    /**
     * The inline mc_ fields and the nine mc_ blank finals set in the static block together hold
     * each value from 2131230914 to 2131231001 exactly once, 88 values in all. Within this prefix
     * no two names share a value, and declaration order matches numeric order.
     */
    public static final int mc_action_menu_borderless_background = 2131230914;
    public static final int mc_action_menu_view_background = 2131230915;
    public static final int mc_action_menu_view_background_normal = 2131230916;
    public static final int mc_action_menu_view_background_pressed = 2131230917;
    public static final int mc_badge_view = 2131230918;
    public static final int mc_bg_week_switch_off = 2131230919;
    public static final int mc_bg_week_switch_off_disable = 2131230920;
    public static final int mc_bg_week_switch_on = 2131230921;
    public static final int mc_bg_week_switch_on_disable = 2131230922;
    public static final int mc_btn_corner_disable_pressed = 2131230923;
    public static final int mc_btn_list_default_alpha_normal = 2131230924;
    public static final int mc_btn_list_default_alpha_pressed = 2131230925;
    public static final int mc_btn_list_default_normal = 2131230926;
    public static final int mc_btn_list_default_pressed = 2131230927;
    /**
     * A blank final: it has no initializer here and gets 2131230928 in the static block, which
     * places it between mc_btn_list_default_pressed (2131230927) and mc_collectingview_red_heart
     * (2131230930). It is not a constant variable, so it cannot be a switch case label or an
     * annotation element value, and every read goes through this class at run time.
     */
    public static final int mc_button_normal;
    /**
     * Also a blank final, set to 2131230929 in the static block. Removing that assignment, or
     * adding a second one, is a compile error, because a static blank final must be definitely
     * assigned exactly once by the end of class initialization.
     */
    public static final int mc_cir_pro_btn_background;
    public static final int mc_collectingview_red_heart = 2131230930;
    public static final int mc_collectingview_white_heart = 2131230931;
    public static final int mc_common_thumb_praise = 2131230932;
    public static final int mc_common_thumb_unpraise = 2131230933;
    public static final int mc_contact_list_call = 2131230934;
    public static final int mc_contact_list_picture = 2131230935;
    public static final int mc_contact_list_picture_box = 2131230936;
    public static final int mc_contact_list_picture_call_pressed = 2131230937;
    public static final int mc_contact_list_picture_cover = 2131230938;
    public static final int mc_contact_list_picture_default = 2131230939;
    public static final int mc_contact_list_picture_pressed = 2131230940;
    public static final int mc_contact_list_picture_shadow = 2131230941;
    public static final int mc_contact_small_picture = 2131230942;
    public static final int mc_content_toast_bg_error = 2131230943;
    public static final int mc_content_toast_bg_normal = 2131230944;
    public static final int mc_custom_date_picker_dialog_divider = 2131230945;
    public static final int mc_custombutton_corner_pressed_color_background = 2131230946;
    /**
     * Set to 2131230947 in the static block, the only value between
     * mc_custombutton_corner_pressed_color_background (2131230946) and
     * mc_expandable_preference_rotate_icon (2131230948).
     */
    public static final int mc_default_word_point;
    public static final int mc_expandable_preference_rotate_icon = 2131230948;
    public static final int mc_gesture_slider = 2131230949;
    public static final int mc_gradient_layout_circle_shadow = 2131230950;
    public static final int mc_gradient_layout_shadow = 2131230951;
    public static final int mc_header_icon_input_clear = 2131230952;
    public static final int mc_ic_in_call_touch_answer = 2131230953;
    public static final int mc_ic_in_call_touch_decline = 2131230954;
    public static final int mc_ic_letter_search_bg = 2131230955;
    public static final int mc_ic_letter_search_point = 2131230956;
    public static final int mc_ic_password_invisible = 2131230957;
    public static final int mc_ic_password_invisible_dark = 2131230958;
    public static final int mc_ic_password_visible = 2131230959;
    public static final int mc_ic_password_visible_dark = 2131230960;
    /**
     * mc_install_progress_bg_normal gets 2131230961 and mc_loading_alert gets 2131230963 in the
     * static block, so they sit on either side of the inline 2131230962 declared between them.
     */
    public static final int mc_install_progress_bg_normal;
    public static final int mc_list_category_contact_partition_header_background = 2131230962;
    public static final int mc_loading_alert;
    public static final int mc_password_visible_selector = 2131230964;
    public static final int mc_pinned_header_background = 2131230965;
    public static final int mc_praiseview_thumb_praise = 2131230966;
    public static final int mc_praiseview_thumb_unpraise = 2131230967;
    public static final int mc_ratingbar_big_full_light = 2131230968;
    public static final int mc_ratingbar_small_full_light = 2131230969;
    public static final int mc_rect_button_normal = 2131230970;
    /**
     * Set to 2131230971 in the static block, between mc_rect_button_normal (2131230970) and
     * mc_scrubber_track_shadow_vertical (2131230972).
     */
    public static final int mc_round_button_normal;
    public static final int mc_scrubber_track_shadow_vertical = 2131230972;
    public static final int mc_scrubber_track_vertical = 2131230973;
    public static final int mc_slide_shadow_r = 2131230974;
    public static final int mc_slidingmenu_shadow = 2131230975;
    public static final int mc_spinner_normal_light = 2131230976;
    public static final int mc_spinner_normal_light_pressed = 2131230977;
    /**
     * mc_switch_anim_track (2131230978), mc_switch_anim_track_sys_nightmode (2131230980) and
     * mc_switch_track_enable (2131230984) alternate in value with inline constants. Reading the
     * inline 2131230979 neighbour does not start class initialization, because it is a constant
     * variable, but reading any of these three does.
     */
    public static final int mc_switch_anim_track;
    public static final int mc_switch_anim_track_dark = 2131230979;
    public static final int mc_switch_anim_track_sys_nightmode;
    public static final int mc_switch_track_dark_disable = 2131230981;
    public static final int mc_switch_track_dark_normal = 2131230982;
    public static final int mc_switch_track_disable = 2131230983;
    public static final int mc_switch_track_enable;
    public static final int mc_switch_track_normal = 2131230985;
    public static final int mc_switch_track_sys_nightmode_disable = 2131230986;
    public static final int mc_switch_track_sys_nightmode_normal = 2131230987;
    public static final int mc_sym_call_list_incoming = 2131230988;
    public static final int mc_sym_call_list_missed = 2131230989;
    public static final int mc_sym_call_list_outgoing = 2131230990;
    public static final int mc_sym_call_list_record = 2131230991;
    public static final int mc_sym_call_list_record_fail = 2131230992;
    public static final int mc_sym_call_list_reject = 2131230993;
    public static final int mc_sym_call_list_ringing = 2131230994;
    public static final int mc_sym_call_list_stranger = 2131230995;
    public static final int mc_sym_call_list_voicemail = 2131230996;
    public static final int mc_tip_ic_close = 2131230997;
    public static final int mc_toast_bg = 2131230998;
    public static final int mc_toast_complete = 2131230999;
    public static final int mc_toast_frame = 2131231000;
    public static final int mc_viewpager_cover = 2131231001;
    /**
     * The mz_ run starts at 2131231019, so no field here takes a value from 2131231002 through
     * 2131231018. Unlike the mc_ run, the mz_ values are not contiguous: for example, 2131231021
     * and 2131231024 belong to no field in this class.
     */
    public static final int mz_abc_zoom_background = 2131231019;
    /**
     * Set to 2131231020 in the static block, which places it between mz_abc_zoom_background
     * (2131231019) and mz_actionbar_progress_horizontal (2131231022), so declaration order and
     * value order still agree.
     */
    public static final int mz_action_bar_tab_indicator_color_blue;
    public static final int mz_actionbar_progress_horizontal = 2131231022;
    public static final int mz_actionbar_progress_horizontal_color_blue = 2131231023;
    public static final int mz_activated_background = 2131231025;
    public static final int mz_alert_dialog_listview_item_bg_radius = 2131231030;
    public static final int mz_alertdialog_buttonbar_background = 2131231031;
    public static final int mz_anim_seekbar_hover_spot = 2131231032;
    public static final int mz_arrow_next_right = 2131231033;
    public static final int mz_arrow_next_right_disable = 2131231034;
    public static final int mz_arrow_next_right_normal = 2131231035;
    public static final int mz_arrow_next_right_normal_light = 2131231036;
    public static final int mz_arrow_next_right_warning = 2131231037;
    public static final int mz_background_dark = 2131231038;
    public static final int mz_background_light = 2131231039;
    public static final int mz_btn_background_transition_light = 2131231040;
    /**
     * Gets 2131231041 in the static block, one below mz_btn_big_star_on, so the three big star
     * fields run 2131231041, 2131231042, 2131231043.
     */
    public static final int mz_btn_big_star;
    public static final int mz_btn_big_star_on = 2131231042;
    public static final int mz_btn_big_star_secondary = 2131231043;
    public static final int mz_btn_borderless_background = 2131231044;
    public static final int mz_btn_check_button_circle_off_disable = 2131231045;
    public static final int mz_btn_check_button_circle_off_normal = 2131231046;
    public static final int mz_btn_check_button_off_disable_arrow = 2131231047;
    public static final int mz_btn_check_button_off_disable_arrow_circle = 2131231048;
    public static final int mz_btn_check_button_off_disable_arrow_dark = 2131231049;
    public static final int mz_btn_check_button_off_normal_arrow = 2131231050;
    public static final int mz_btn_check_button_off_normal_arrow_circle = 2131231051;
    public static final int mz_btn_check_button_off_normal_arrow_dark = 2131231052;
    public static final int mz_btn_check_button_square_off = 2131231053;
    public static final int mz_btn_check_button_square_off_dark = 2131231054;
    public static final int mz_btn_check_button_square_off_disable = 2131231055;
    public static final int mz_btn_check_button_square_off_disable_dark = 2131231056;
    public static final int mz_btn_check_button_square_on_color_blue = 2131231057;
    /**
     * Several _color_blue fields step by two, such as 2131231057 above and 2131231059 here, so
     * adjacent names do not always differ by one in value.
     */
    public static final int mz_btn_check_button_square_on_disable_color_blue = 2131231059;
    public static final int mz_btn_check_buttonless_multiple_arrow_circle_color_blue = 2131231061;
    public static final int mz_btn_check_buttonless_multiple_arrow_color_blue = 2131231063;
    public static final int mz_btn_check_buttonless_multiple_arrow_color_blue_dark = 2131231064;
    public static final int mz_btn_check_buttonless_multiple_color_blue = 2131231067;
    public static final int mz_btn_check_buttonless_off_single = 2131231069;
    /**
     * The two buttonless on_ blank finals get 2131231070 and 2131231072 in the static block,
     * between mz_btn_check_buttonless_off_single (2131231069) and mz_btn_check_multiple_color_blue
     * (2131231074).
     */
    public static final int mz_btn_check_buttonless_on_disable_color_blue;
    public static final int mz_btn_check_buttonless_on_normal_color_blue;
    public static final int mz_btn_check_multiple_color_blue = 2131231074;
    public static final int mz_btn_check_single_color_blue = 2131231076;
    public static final int mz_btn_copy_divider = 2131231078;
    public static final int mz_btn_copy_left = 2131231079;
    public static final int mz_btn_copy_left_normal = 2131231080;
    public static final int mz_btn_copy_left_pressed = 2131231081;
    public static final int mz_btn_copy_middle = 2131231082;
    public static final int mz_btn_copy_middle_normal = 2131231083;
    public static final int mz_btn_copy_middle_pressed = 2131231084;
    public static final int mz_btn_copy_next_page = 2131231085;
    public static final int mz_btn_copy_prev_page = 2131231086;
    public static final int mz_btn_copy_right = 2131231087;
    public static final int mz_btn_copy_right_normal = 2131231088;
    public static final int mz_btn_copy_right_pressed = 2131231089;
    public static final int mz_btn_corner_default_color_blue = 2131231090;
    public static final int mz_btn_corner_default_stroke_color_blue = 2131231092;
    public static final int mz_btn_corner_disable = 2131231094;
    public static final int mz_btn_corner_disable_stroke = 2131231095;
    public static final int mz_btn_corner_light_bg = 2131231096;
    public static final int mz_btn_corner_light_normal_color = 2131231097;
    public static final int mz_btn_corner_light_pressed_color = 2131231098;
    public static final int mz_btn_corner_normal_color = 2131231099;
    public static final int mz_btn_corner_normal_color_blue = 2131231100;
    public static final int mz_btn_corner_normal_stroke_color_blue = 2131231102;
    public static final int mz_btn_corner_pressed_color = 2131231104;
    public static final int mz_btn_corner_pressed_color_blue = 2131231105;
    public static final int mz_btn_corner_pressed_stroke_color_blue = 2131231107;
    public static final int mz_btn_list_add = 2131231109;
    public static final int mz_btn_list_add_normal = 2131231110;
    public static final int mz_btn_list_add_pressed = 2131231111;
    public static final int mz_btn_list_attachment_delete = 2131231112;
    public static final int mz_btn_list_attachment_delete_normal = 2131231113;
    public static final int mz_btn_list_attachment_delete_pressed = 2131231114;
    public static final int mz_btn_list_default = 2131231115;
    public static final int mz_btn_list_default_disabled = 2131231116;
    public static final int mz_btn_list_default_normal = 2131231117;
    public static final int mz_btn_list_default_pressed = 2131231118;
    public static final int mz_btn_play_dark = 2131231119;
    public static final int mz_btn_play_light = 2131231120;
    public static final int mz_btn_small_star = 2131231121;
    public static final int mz_btn_small_star_on = 2131231122;
    public static final int mz_btn_small_star_secondary = 2131231123;
    public static final int mz_btn_textfield_delete = 2131231124;
    public static final int mz_btn_textfield_delete_dark = 2131231125;
    public static final int mz_btn_textfield_delete_normal = 2131231126;
    public static final int mz_btn_textfield_delete_normal_dark = 2131231127;
    public static final int mz_btn_textfield_delete_pressed = 2131231128;
    public static final int mz_card_bg_light = 2131231130;
    public static final int mz_card_bg_light_activated = 2131231131;
    public static final int mz_card_bg_light_normal = 2131231132;
    public static final int mz_card_bg_light_pressed = 2131231133;
    public static final int mz_card_bottom_shade_light = 2131231134;
    public static final int mz_card_full_shade_light = 2131231135;
    public static final int mz_card_list_divider_light = 2131231136;
    public static final int mz_card_list_divider_shade_light = 2131231137;
    public static final int mz_card_middle_shade_light = 2131231138;
    public static final int mz_card_new_bg_light_activated = 2131231139;
    public static final int mz_card_new_bg_light_pressed = 2131231140;
    public static final int mz_card_new_list_divider = 2131231141;
    public static final int mz_card_new_list_selector_background = 2131231142;
    public static final int mz_card_new_list_selector_background_transition = 2131231143;
    public static final int mz_card_top_shade_light = 2131231144;
    /**
     * mz_checkbox_counter_color_blue (2131231145) and mz_checkbox_counter_pressed_color_blue
     * (2131231149) are set in the static block and enclose the inline 2131231147, so the three
     * checkbox counter fields step by two in value.
     */
    public static final int mz_checkbox_counter_color_blue;
    public static final int mz_checkbox_counter_disable_color_blue = 2131231147;
    public static final int mz_checkbox_counter_pressed_color_blue;
    public static final int mz_complete_toast_bg = 2131231153;
    public static final int mz_contact_list_picture_box = 2131231157;
    public static final int mz_contact_list_picture_pressed = 2131231158;
    public static final int mz_content_btn_close_normal = 2131231160;
    public static final int mz_content_btn_spend_normal = 2131231161;
    public static final int mz_content_toast_aciton_text_bg = 2131231162;
    public static final int mz_content_toast_bg_normal_dark = 2131231163;
    public static final int mz_content_toast_bg_normal_light = 2131231164;
    public static final int mz_dialog_alert_anim_enter = 2131231165;
    public static final int mz_dialog_alert_anim_exit = 2131231166;
    public static final int mz_dialog_background_material = 2131231167;
    public static final int mz_dialog_background_material_bottom = 2131231168;
    public static final int mz_dialog_background_material_dark = 2131231169;
    public static final int mz_dialog_background_material_top = 2131231170;
    public static final int mz_dialog_background_show_at_bottom = 2131231171;
    public static final int mz_dialog_background_transparent = 2131231172;
    public static final int mz_dialog_button_panel_background_corner = 2131231173;
    public static final int mz_drawer_shadow_light = 2131231181;
    public static final int mz_edit_text_background_color_blue = 2131231182;
    public static final int mz_edit_text_background_dialog_blue = 2131231184;
    public static final int mz_edittext_new_normal = 2131231187;
    /**
     * Gets 2131231188 in the static block, one above mz_edittext_new_normal (2131231187).
     */
    public static final int mz_edittext_new_selected_blue;
    /**
     * Each seekbar icon pairs a blank final with inline disable and normal variants: decrease
     * takes 2131231190, 2131231191, 2131231192 and increase takes 2131231193, 2131231194,
     * 2131231195, in declaration order.
     */
    public static final int mz_enhance_seekbar_ic_decrease;
    public static final int mz_enhance_seekbar_ic_decrease_disable = 2131231191;
    public static final int mz_enhance_seekbar_ic_decrease_normal = 2131231192;
    public static final int mz_enhance_seekbar_ic_increase;
    public static final int mz_enhance_seekbar_ic_increase_disable = 2131231194;
    public static final int mz_enhance_seekbar_ic_increase_normal = 2131231195;
    public static final int mz_fastscroll_thumb = 2131231196;
    public static final int mz_fastscroll_thumb_default = 2131231197;
    public static final int mz_fastscroll_thumb_pressed = 2131231198;
    public static final int mz_fastscroll_track_default = 2131231199;
    /**
     * Set to 2131231200 in the static block, between mz_fastscroll_track_default (2131231199) and
     * mz_fastscroller_letter (2131231202).
     */
    public static final int mz_fastscroller_color_blue;
    public static final int mz_fastscroller_letter = 2131231202;
    /**
     * The four guide blank finals get 2131231203, 2131231205, 2131231207 and 2131231209, each two
     * apart. No inline field falls inside that span, since the nearest inline values are
     * 2131231202 and 2131231211.
     */
    public static final int mz_guide_left_color_blue;
    public static final int mz_guide_middle_down_color_blue;
    public static final int mz_guide_middle_up_color_blue;
    public static final int mz_guide_right_color_blue;
    public static final int mz_ic_ab_back_dark = 2131231211;
    public static final int mz_ic_ab_back_indicator_close = 2131231212;
    public static final int mz_ic_ab_back_indicator_normal = 2131231213;
    public static final int mz_ic_ab_back_indicator_pressed = 2131231214;
    public static final int mz_ic_ab_back_light = 2131231215;
    public static final int mz_ic_ab_back_menu_dark = 2131231216;
    public static final int mz_ic_ab_back_menu_light = 2131231217;
    public static final int mz_ic_ab_back_top = 2131231218;
    public static final int mz_ic_ab_back_transparent = 2131231219;
    public static final int mz_ic_actionbar_highlight = 2131231220;
    public static final int mz_ic_content_toast_warning = 2131231222;
    public static final int mz_ic_list_more = 2131231239;
    public static final int mz_ic_list_more_borderless = 2131231240;
    public static final int mz_ic_list_more_borderless_normal = 2131231241;
    public static final int mz_ic_list_more_borderless_pressed = 2131231242;
    public static final int mz_ic_list_more_down = 2131231243;
    public static final int mz_ic_list_more_normal = 2131231244;
    public static final int mz_ic_list_preference_disable = 2131231256;
    public static final int mz_ic_list_preference_normal = 2131231257;
    public static final int mz_ic_list_preference_pressed = 2131231258;
    public static final int mz_ic_popup_caution = 2131231271;
    public static final int mz_ic_sb_more = 2131231279;
    public static final int mz_ic_sb_more_light = 2131231280;
    public static final int mz_ic_sb_more_normal = 2131231282;
    public static final int mz_ic_tab_pressed = 2131231284;
    /**
     * Set to 2131231285 in the static block, just below the inline
     * mz_input_select_handle_color_default at 2131231286.
     */
    public static final int mz_input_select_handle_color_blue;
    public static final int mz_input_select_handle_color_default = 2131231286;
    public static final int mz_item_background = 2131231288;
    public static final int mz_item_background_borderless = 2131231289;
    public static final int mz_item_background_borderless_dark = 2131231290;
    public static final int mz_item_background_dark = 2131231291;
    public static final int mz_item_image_background = 2131231292;
    public static final int mz_list_activated = 2131231293;
    public static final int mz_list_category_1_right_triangle = 2131231297;
    public static final int mz_list_divider_dark = 2131231300;
    public static final int mz_list_divider_light = 2131231301;
    public static final int mz_list_group_divider_light = 2131231302;
    public static final int mz_list_header_title_indicator = 2131231303;
    public static final int mz_list_history_background = 2131231304;
    public static final int mz_list_item_bg_light = 2131231306;
    public static final int mz_list_item_bg_light_activated = 2131231307;
    /**
     * Gets 2131231308, between mz_list_item_bg_light_activated (2131231307) and
     * mz_list_selector_background (2131231309).
     */
    public static final int mz_list_new_item_bg_light_activated;
    public static final int mz_list_selector_background = 2131231309;
    public static final int mz_list_selector_background_dark = 2131231310;
    public static final int mz_list_selector_background_delete = 2131231311;
    public static final int mz_list_selector_background_filter = 2131231312;
    public static final int mz_list_selector_background_long_pressed = 2131231313;
    public static final int mz_list_selector_background_pressed = 2131231314;
    public static final int mz_list_selector_background_transition = 2131231315;
    public static final int mz_list_selector_disabled_holo_light = 2131231316;
    public static final int mz_loading_textview_icon_next_arrow = 2131231318;
    public static final int mz_loading_textview_icon_refresh = 2131231319;
    public static final int mz_menuitem_background = 2131231320;
    public static final int mz_new_list_line = 2131231322;
    public static final int mz_picker_box_selected = 2131231339;
    public static final int mz_popup_bg_light = 2131231340;
    public static final int mz_popup_divider_line = 2131231341;
    public static final int mz_popup_list_divider = 2131231346;
    public static final int mz_popup_list_divider_dark = 2131231347;
    public static final int mz_progress_bg = 2131231350;
    public static final int mz_progress_bg_notification = 2131231351;
    public static final int mz_progress_error = 2131231352;
    public static final int mz_progress_error_notification = 2131231353;
    public static final int mz_progress_horizontal_color_blue = 2131231354;
    public static final int mz_progress_horizontal_error = 2131231356;
    public static final int mz_progress_horizontal_error_notification = 2131231357;
    public static final int mz_progress_horizontal_notification = 2131231358;
    public static final int mz_progress_horizontal_stop = 2131231359;
    public static final int mz_progress_horizontal_stop_notification = 2131231360;
    public static final int mz_progress_large = 2131231362;
    public static final int mz_progress_medium = 2131231363;
    /**
     * The static block gives this field 2131231364, between the inline 2131231363 and 2131231366.
     */
    public static final int mz_progress_primary_color_blue;
    public static final int mz_progress_primary_notification = 2131231366;
    public static final int mz_progress_small = 2131231367;
    public static final int mz_progress_stop = 2131231368;
    public static final int mz_progress_stop_notification = 2131231369;
    /**
     * Set to 2131231385, which lies between the inline mz_progress_stop_notification (2131231369)
     * and mz_scrollbar_handle_horizontal (2131231388). That gap of more than a few values is wider
     * than at most other blank finals.
     */
    public static final int mz_progressloading_success_color_blue;
    public static final int mz_scrollbar_handle_horizontal = 2131231388;
    public static final int mz_scrollbar_handle_vertical = 2131231389;
    public static final int mz_scrubber_control_aura_bg_color_blue = 2131231390;
    public static final int mz_scrubber_control_disable = 2131231391;
    public static final int mz_scrubber_control_disable_color_blue = 2131231392;
    public static final int mz_scrubber_control_disable_dark = 2131231393;
    public static final int mz_scrubber_control_normal = 2131231394;
    public static final int mz_scrubber_control_normal_color_blue = 2131231395;
    public static final int mz_scrubber_control_pressed = 2131231396;
    public static final int mz_scrubber_control_selector_dark = 2131231397;
    public static final int mz_scrubber_control_selector_white = 2131231398;
    public static final int mz_scrubber_control_white_disable = 2131231399;
    public static final int mz_scrubber_control_white_normal = 2131231400;
    public static final int mz_scrubber_control_white_pressed = 2131231401;
    public static final int mz_scrubber_primary_disable = 2131231402;
    public static final int mz_scrubber_primary_disable_color_blue = 2131231403;
    public static final int mz_scrubber_primary_disable_dark = 2131231404;
    public static final int mz_scrubber_primary_normal = 2131231405;
    public static final int mz_scrubber_primary_normal_color_blue = 2131231406;
    public static final int mz_scrubber_primary_vertical_color_blue = 2131231407;
    /**
     * The two vertical scrubber blank finals get 2131231409 and 2131231411, between the inline
     * 2131231407 and 2131231413.
     */
    public static final int mz_scrubber_primary_vertical_disable_color_blue;
    public static final int mz_scrubber_primary_vertical_normal_color_blue;
    public static final int mz_scrubber_primary_white_disable = 2131231413;
    public static final int mz_scrubber_primary_white_normal = 2131231414;
    public static final int mz_scrubber_progress_vertical_light_color_blue = 2131231415;
    public static final int mz_scrubber_track = 2131231417;
    public static final int mz_scrubber_track_disable = 2131231418;
    public static final int mz_scrubber_track_normal = 2131231419;
    /**
     * The two search handle fields get 2131231420 and 2131231422 in the static block, both below
     * mz_search_list_cancel_icon at 2131231424.
     */
    public static final int mz_search_edittext_handle_left_color_blue;
    public static final int mz_search_edittext_handle_right_color_blue;
    public static final int mz_search_list_cancel_icon = 2131231424;
    public static final int mz_search_list_search_icon = 2131231425;
    public static final int mz_search_text_cursor_white = 2131231426;
    public static final int mz_seekbar_background = 2131231430;
    public static final int mz_seekbar_progress = 2131231431;
    public static final int mz_seekbar_progress_spot_drawable = 2131231432;
    public static final int mz_seekbar_rectangle_progress = 2131231433;
    public static final int mz_seekbar_thumb = 2131231434;
    public static final int mz_seekbar_thumb_aura_bg = 2131231435;
    public static final int mz_seekbar_thumb_color_blue = 2131231436;
    public static final int mz_selection_button_background_color_blue = 2131231438;
    public static final int mz_sidebar_pic_user = 2131231440;
    /**
     * Set to 2131231442, between mz_sidebar_pic_user (2131231440) and
     * mz_slidingmenu_item_activated_bg (2131231444).
     */
    public static final int mz_slider_btn_hover_color_blue;
    public static final int mz_slidingmenu_item_activated_bg = 2131231444;
    public static final int mz_smartbar_background = 2131231445;
    public static final int mz_smartbar_background_dark = 2131231446;
    public static final int mz_spinner_background_light = 2131231448;
    public static final int mz_spinner_large = 2131231449;
    public static final int mz_spinner_medium = 2131231450;
    public static final int mz_spinner_normal_light = 2131231451;
    public static final int mz_spinner_pressed_light = 2131231452;
    public static final int mz_spinner_small = 2131231453;
    /**
     * Gets 2131231527 in the static block. The inline fields around it are 2131231453 and
     * 2131231529, and no field in this class holds a value from 2131231454 to 2131231526.
     */
    public static final int mz_step_seekbar_thumb;
    public static final int mz_tab_ic_back_dark = 2131231529;
    public static final int mz_tab_ic_back_light = 2131231530;
    public static final int mz_tab_indicator = 2131231534;
    public static final int mz_tab_selected = 2131231535;
    /**
     * The blank finals among the tab, cursor and handle fields get 2131231536, 2131231539,
     * 2131231542 and 2131231545. Each comes one after its inline neighbour: 2131231535,
     * 2131231538, 2131231541 and 2131231544.
     */
    public static final int mz_tab_selected_color_blue;
    public static final int mz_text_cursor_dark = 2131231538;
    public static final int mz_text_cursor_light_color_blue;
    public static final int mz_text_select_handle_left = 2131231541;
    public static final int mz_text_select_handle_left_color_blue;
    public static final int mz_text_select_handle_right = 2131231544;
    public static final int mz_text_select_handle_right_color_blue;
    public static final int mz_textfield_default = 2131231547;
    public static final int mz_textfield_default_color_blue = 2131231548;
    public static final int mz_textfield_nocursor = 2131231550;
    public static final int mz_titlebar_background_bottom_color_blue = 2131231551;
    public static final int mz_titlebar_background_bottom_dark = 2131231553;
    public static final int mz_titlebar_background_bottom_divide_color_blue = 2131231554;
    public static final int mz_titlebar_background_bottom_divide_dark = 2131231556;
    public static final int mz_titlebar_background_bottom_divide_white = 2131231557;
    public static final int mz_titlebar_background_bottom_white = 2131231558;
    public static final int mz_titlebar_ic_back_dark = 2131231569;
    public static final int mz_titlebar_ic_back_dark_normal = 2131231570;
    public static final int mz_titlebar_ic_back_light = 2131231571;
    /**
     * Values jump from 2131231571 to 2131231685 here, and again from 2131231687 to 2131231807
     * below, so these titlebar groups are not contiguous with one another.
     */
    public static final int mz_titlebar_ic_more_dark = 2131231685;
    public static final int mz_titlebar_ic_more_dark_normal = 2131231686;
    public static final int mz_titlebar_ic_more_light = 2131231687;
    public static final int mz_titlebar_search_layout_ic_delete_dark = 2131231807;
    public static final int mz_titlebar_search_layout_ic_delete_dark_normal = 2131231808;
    public static final int mz_titlebar_search_layout_ic_delete_light = 2131231809;
    public static final int mz_titlebar_search_layout_ic_delete_light_normal = 2131231810;
    public static final int mz_titlebar_search_layout_ic_search_dark = 2131231811;
    public static final int mz_titlebar_search_layout_ic_search_dark_normal = 2131231812;
    public static final int mz_titlebar_search_layout_ic_search_light = 2131231813;
    public static final int mz_titlebar_search_layout_ic_search_light_normal = 2131231814;
    public static final int mz_titlebar_search_layout_ic_voice_dark = 2131231815;
    public static final int mz_titlebar_search_layout_ic_voice_dark_normal = 2131231816;
    public static final int mz_titlebar_search_layout_ic_voice_light = 2131231817;
    public static final int mz_titlebar_search_layout_ic_voice_light_normal = 2131231818;
    public static final int mz_topbar_dropdown_ic_arrow = 2131231822;
    /**
     * Each of these checked-state fields is two above the one before: 2131231824, 2131231826,
     * 2131231828, 2131231830, 2131231832.
     */
    public static final int mz_vec_btn_checked_false_normal_color_blue = 2131231824;
    public static final int mz_vec_btn_checked_false_to_true_color_blue = 2131231826;
    public static final int mz_vec_btn_checked_true_normal_color_blue = 2131231828;
    public static final int mz_vec_btn_checked_true_normal_disabled_color_blue = 2131231830;
    public static final int mz_vec_btn_checked_true_to_false_color_blue = 2131231832;
    public static final int mz_white_action_bar_background = 2131231834;
    /**
     * The notification_ fields and notify_panel_notification_icon_bg hold every value from
     * 2131231837 to 2131231848, one each, in declaration order.
     */
    public static final int notification_action_background = 2131231837;
    public static final int notification_bg = 2131231838;
    public static final int notification_bg_low = 2131231839;
    public static final int notification_bg_low_normal = 2131231840;
    public static final int notification_bg_low_pressed = 2131231841;
    public static final int notification_bg_normal = 2131231842;
    public static final int notification_bg_normal_pressed = 2131231843;
    public static final int notification_icon_background = 2131231844;
    public static final int notification_template_icon_bg = 2131231845;
    public static final int notification_template_icon_low_bg = 2131231846;
    public static final int notification_tile_bg = 2131231847;
    public static final int notify_panel_notification_icon_bg = 2131231848;
    /**
     * reflesh_off and reflesh_on are 2131231854 and 2131231855, the highest values in the class.
     */
    public static final int reflesh_off = 2131231854;
    public static final int reflesh_on = 2131231855;
    /**
     * From here the declaration order no longer follows the numbers. back_home_off (2131230816),
     * back_home_on (2131230817) and fastscrollletter_listview_scrollbar_style (2131230864) are all
     * lower than every mc_ value, so code that assumes the fields are sorted in declaration order
     * would misplace these three.
     */
    public static final int back_home_off = 2131230816;
    public static final int back_home_on = 2131230817;
    public static final int fastscrollletter_listview_scrollbar_style = 2131230864;

    static {
        // Runs once, while this class is initialized, and assigns each blank final declared above
        // exactly once. The assignments follow declaration order and rising values, though Java
        // only requires that each blank final be definitely assigned by the end of the static
        // initializers.
        mc_button_normal = 2131230928;
        mc_cir_pro_btn_background = 2131230929;
        mc_default_word_point = 2131230947;
        mc_install_progress_bg_normal = 2131230961;
        mc_loading_alert = 2131230963;
        mc_round_button_normal = 2131230971;
        mc_switch_anim_track = 2131230978;
        mc_switch_anim_track_sys_nightmode = 2131230980;
        mc_switch_track_enable = 2131230984;
        // A caller compiled earlier sees a changed value in this block, because it reads these
        // fields at run time. A changed inline initializer above does not reach such a caller
        // until it is recompiled, because the constant was copied into it.
        mz_action_bar_tab_indicator_color_blue = 2131231020;
        mz_btn_big_star = 2131231041;
        mz_btn_check_buttonless_on_disable_color_blue = 2131231070;
        mz_btn_check_buttonless_on_normal_color_blue = 2131231072;
        mz_checkbox_counter_color_blue = 2131231145;
        mz_checkbox_counter_pressed_color_blue = 2131231149;
        mz_edittext_new_selected_blue = 2131231188;
        mz_enhance_seekbar_ic_decrease = 2131231190;
        mz_enhance_seekbar_ic_increase = 2131231193;
        mz_fastscroller_color_blue = 2131231200;
        mz_guide_left_color_blue = 2131231203;
        mz_guide_middle_down_color_blue = 2131231205;
        mz_guide_middle_up_color_blue = 2131231207;
        mz_guide_right_color_blue = 2131231209;
        mz_input_select_handle_color_blue = 2131231285;
        mz_list_new_item_bg_light_activated = 2131231308;
        mz_progress_primary_color_blue = 2131231364;
        mz_progressloading_success_color_blue = 2131231385;
        mz_scrubber_primary_vertical_disable_color_blue = 2131231409;
        mz_scrubber_primary_vertical_normal_color_blue = 2131231411;
        mz_search_edittext_handle_left_color_blue = 2131231420;
        mz_search_edittext_handle_right_color_blue = 2131231422;
        mz_slider_btn_hover_color_blue = 2131231442;
        mz_step_seekbar_thumb = 2131231527;
        mz_tab_selected_color_blue = 2131231536;
        mz_text_cursor_light_color_blue = 2131231539;
        mz_text_select_handle_left_color_blue = 2131231542;
        // This is the last assignment. The block sets 37 fields, the same count as the blank
        // finals declared above, so adding a blank final without an assignment here will not
        // compile.
        mz_text_select_handle_right_color_blue = 2131231545;
    }
}
