/*
 * Declares a flat table of public static final int constants that other code reads by name. The
 * values are distinct and rise with the names, with gaps between some neighbours. Each constant is
 * initialized with a literal, so javac copies the value into every class that uses it, and any of
 * them can serve as a switch case label.
 */
package app.resources;

/**
 * Final, so it cannot be subclassed; it has no state or methods, so nothing needs to be
 * constructed to read a value.
 */
public final class IdRes
{
  /**
   * Smallest value in the table; each later constant is strictly larger.
   */
  public static final int action_bar = 2131296304;
  public static final int action_bar_activity_content = 2131296305;
  public static final int action_bar_container = 2131296306;
  public static final int action_bar_root = 2131296307;
  public static final int action_bar_spinner = 2131296308;
  public static final int action_bar_subtitle = 2131296309;
  public static final int action_bar_title = 2131296310;
  /**
   * The value jumps by four after action_bar_title, so consecutive names do not imply consecutive
   * values.
   */
  public static final int action_container = 2131296314;
  public static final int action_context_bar = 2131296315;
  public static final int action_divider = 2131296317;
  public static final int action_image = 2131296318;
  public static final int action_menu_divider = 2131296319;
  public static final int action_menu_presenter = 2131296320;
  public static final int action_mode_bar = 2131296321;
  public static final int action_mode_bar_stub = 2131296322;
  public static final int action_mode_close_button = 2131296323;
  /**
   * action_text sorts before actions because the underscore comes before lowercase letters in
   * ASCII, and the values follow that same order.
   */
  public static final int action_text = 2131296328;
  public static final int actions = 2131296329;
  public static final int activity_chooser_view_content = 2131296330;
  public static final int add = 2131296331;
  /**
   * alertTitle comes after add since comparison is character by character and 'l' is greater than
   * 'd'.
   */
  public static final int alertTitle = 2131296332;
  public static final int async = 2131296348;
  public static final int auto = 2131296349;
  public static final int blocking = 2131296364;
  public static final int bottom = 2131296374;
  public static final int buttonPanel = 2131296381;
  public static final int center = 2131296392;
  public static final int checkbox = 2131296398;
  public static final int chronometer = 2131296401;
  public static final int container = 2131296424;
  public static final int content = 2131296425;
  public static final int contentPanel = 2131296426;
  public static final int coordinator = 2131296433;
  public static final int custom = 2131296435;
  public static final int customPanel = 2131296436;
  public static final int decor_content_parent = 2131296450;
  public static final int default_activity_button = 2131296451;
  public static final int design_bottom_sheet = 2131296457;
  public static final int design_menu_item_action_area = 2131296458;
  public static final int design_menu_item_action_area_stub = 2131296459;
  public static final int design_menu_item_text = 2131296460;
  public static final int design_navigation_view = 2131296461;
  public static final int edit_query = 2131296489;
  public static final int end = 2131296500;
  public static final int expand_activities_button = 2131296504;
  public static final int expanded_menu = 2131296506;
  public static final int fill = 2131296507;
  public static final int filled = 2131296513;
  public static final int fixed = 2131296517;
  public static final int forever = 2131296522;
  public static final int ghost_view = 2131296527;
  public static final int group_divider = 2131296539;
  public static final int home = 2131296555;
  public static final int icon = 2131296569;
  public static final int icon_group = 2131296571;
  public static final int image = 2131296575;
  public static final int info = 2131296580;
  public static final int italic = 2131296582;
  public static final int item_touch_helper_previous_elevation = 2131296583;
  public static final int labeled = 2131296592;
  public static final int largeLabel = 2131296593;
  public static final int left = 2131296597;
  public static final int line1 = 2131296600;
  public static final int line3 = 2131296601;
  public static final int listMode = 2131296603;
  public static final int list_item = 2131296605;
  public static final int masked = 2131296617;
  public static final int message = 2131296681;
  public static final int mini = 2131296685;
  public static final int mtrl_child_content_container = 2131296693;
  public static final int mtrl_internal_children_alpha_tag = 2131296694;
  public static final int multiply = 2131296695;
  public static final int navigation_header_container = 2131296754;
  public static final int none = 2131296757;
  public static final int normal = 2131296758;
  public static final int notification_background = 2131296763;
  public static final int notification_main_column = 2131296764;
  public static final int notification_main_column_container = 2131296765;
  public static final int outline = 2131296769;
  public static final int parallax = 2131296772;
  public static final int parentPanel = 2131296774;
  public static final int parent_matrix = 2131296776;
  public static final int pin = 2131296784;
  public static final int progress_circular = 2131296798;
  public static final int progress_horizontal = 2131296799;
  public static final int radio = 2131296815;
  public static final int right = 2131296826;
  public static final int right_icon = 2131296827;
  public static final int right_side = 2131296828;
  public static final int save_image_matrix = 2131296841;
  public static final int save_non_transition_alpha = 2131296842;
  public static final int save_scale_type = 2131296843;
  public static final int screen = 2131296845;
  /**
   * Uppercase letters sort before lowercase in ASCII, so scrollIndicatorDown and scrollView come
   * before scrollable, and the values 2131296847 to 2131296850 match.
   */
  public static final int scrollIndicatorDown = 2131296847;
  public static final int scrollIndicatorUp = 2131296848;
  public static final int scrollView = 2131296849;
  public static final int scrollable = 2131296850;
  public static final int search_badge = 2131296851;
  public static final int search_bar = 2131296852;
  public static final int search_button = 2131296853;
  public static final int search_close_btn = 2131296854;
  public static final int search_edit_frame = 2131296855;
  public static final int search_go_btn = 2131296856;
  public static final int search_mag_icon = 2131296857;
  public static final int search_plate = 2131296858;
  public static final int search_src_text = 2131296859;
  public static final int search_voice_btn = 2131296860;
  public static final int select_dialog_listview = 2131296863;
  public static final int selected = 2131296864;
  public static final int shortcut = 2131296870;
  public static final int smallLabel = 2131296876;
  public static final int snackbar_action = 2131296877;
  public static final int snackbar_text = 2131296878;
  public static final int spacer = 2131296882;
  public static final int split_action_bar = 2131296885;
  public static final int src_atop = 2131296889;
  public static final int src_in = 2131296890;
  public static final int src_over = 2131296891;
  public static final int start = 2131296896;
  public static final int stretch = 2131296903;
  public static final int submenuarrow = 2131296904;
  public static final int submit_area = 2131296905;
  public static final int tabMode = 2131296911;
  public static final int tag_transition_group = 2131296924;
  public static final int tag_unhandled_key_event_manager = 2131296925;
  public static final int tag_unhandled_key_listeners = 2131296926;
  /**
   * From text through textinput_counter the order is digit, then capital, then underscore, then
   * lowercase, and the values rise in step.
   */
  public static final int text = 2131296928;
  public static final int text2 = 2131296930;
  public static final int textSpacerNoButtons = 2131296931;
  public static final int textSpacerNoTitle = 2131296932;
  public static final int text_input_password_toggle = 2131296934;
  public static final int textinput_counter = 2131296935;
  public static final int textinput_error = 2131296936;
  public static final int textinput_helper_text = 2131296937;
  public static final int time = 2131296940;
  /**
   * title, titleDividerNoCustom and title_template follow the same rule: 'D' sorts before '_', and
   * the values ascend accordingly.
   */
  public static final int title = 2131296944;
  public static final int titleDividerNoCustom = 2131296946;
  public static final int title_template = 2131296953;
  public static final int top = 2131296957;
  public static final int topPanel = 2131296958;
  public static final int touch_outside = 2131296962;
  public static final int transition_current_scene = 2131296966;
  public static final int transition_layout_save = 2131296967;
  public static final int transition_position = 2131296968;
  public static final int transition_scene_layoutid_cache = 2131296969;
  public static final int transition_transform = 2131296970;
  public static final int uniform = 2131296975;
  public static final int unlabeled = 2131296976;
  public static final int up = 2131296977;
  public static final int view_offset_helper = 2131296983;
  public static final int visible = 2131296984;
  /**
   * Largest value in the table, 688 above action_bar: 152 constants spread over a span of 689
   * values, so the values are sparse and none are shared.
   */
  public static final int wrap_content = 2131296992;
}
