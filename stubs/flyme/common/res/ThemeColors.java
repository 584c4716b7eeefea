// Stand-in for the device maker's flyme.common.res ThemeColors: the firebrick theme colours that
// the app's high-contrast register reads (ARGB).
package flyme.common.res;

public class ThemeColors {
    private static final int FIREBRICK = 0xFFB22222;
    private static final int FIREBRICK_PRESSED = 0xFF8B1A1A;
    private static final int FIREBRICK_DISABLED = 0x4DB22222;

    public static final int mz_fastscroller_color_firebrick = FIREBRICK;
    public static final int mz_action_bar_tab_indicator_color_firebrick = FIREBRICK;
    public static final int mz_guide_left_color_firebrick = FIREBRICK;
    public static final int mz_guide_right_color_firebrick = FIREBRICK;
    public static final int mz_guide_middle_down_color_firebrick = FIREBRICK;
    public static final int mz_guide_middle_up_color_firebrick = FIREBRICK;
    public static final int mz_btn_check_buttonless_on_normal_color_firebrick = FIREBRICK;
    public static final int mz_btn_check_buttonless_on_disable_color_firebrick = FIREBRICK_DISABLED;
    public static final int mz_checkbox_counter_color_firebrick = FIREBRICK;
    public static final int mz_checkbox_counter_pressed_color_firebrick = FIREBRICK_PRESSED;
    public static final int mz_edittext_new_selected_firebrick = FIREBRICK;
    public static final int mz_input_select_handle_color_firebrick = FIREBRICK;
    public static final int mz_progress_primary_color_firebrick = FIREBRICK;
    public static final int mz_progressloading_success_color_firebrick = FIREBRICK;
    public static final int mz_scrubber_primary_vertical_disable_color_firebrick = FIREBRICK_DISABLED;
    public static final int mz_scrubber_primary_vertical_normal_color_firebrick = FIREBRICK;
    public static final int mz_search_edittext_handle_left_color_firebrick = FIREBRICK;
    public static final int mz_search_edittext_handle_right_color_firebrick = FIREBRICK;
    public static final int mz_slider_btn_hover_color_firebrick = FIREBRICK_PRESSED;
    public static final int mz_tab_selected_color_firebrick = FIREBRICK;
    public static final int mz_text_cursor_light_color_firebrick = FIREBRICK;
    public static final int mz_text_select_handle_left_color_firebrick = FIREBRICK;
    public static final int mz_text_select_handle_right_color_firebrick = FIREBRICK;
}
