/*
 * Registers a fixed set of firebrick-variant theme colors with the shared high-contrast color
 * table. A single static method fetches the table singleton once and adds each color constant to
 * it in turn. The class keeps no state of its own, and the annotation on the class points at that
 * method by name.
 */
package com.meizu.flyme.contrast;

import flyme.common.res.ThemeColors;

import com.meizu.common.app.HighContrastColorTable;
import com.meizu.common.util.HighContrastRegister;

/**
 * The registerImpl string equals the name of the static method below, so renaming either one means
 * changing the other to match.
 */
@HighContrastRegister(registerImpl = "register")
public class FireBrickHighContrastRegister {

    public static void register() {
        // One instance is fetched and reused for every add, so all 23 colors end up in the same
        // table.
        HighContrastColorTable contrastTable = HighContrastColorTable.getInstance();
        contrastTable.add(ThemeColors.mz_fastscroller_color_firebrick);
        contrastTable.add(ThemeColors.mz_action_bar_tab_indicator_color_firebrick);
        contrastTable.add(ThemeColors.mz_guide_left_color_firebrick);
        contrastTable.add(ThemeColors.mz_guide_right_color_firebrick);
        contrastTable.add(ThemeColors.mz_guide_middle_down_color_firebrick);
        contrastTable.add(ThemeColors.mz_guide_middle_up_color_firebrick);
        contrastTable.add(ThemeColors.mz_btn_check_buttonless_on_normal_color_firebrick);
        contrastTable.add(ThemeColors.mz_btn_check_buttonless_on_disable_color_firebrick);
        contrastTable.add(ThemeColors.mz_checkbox_counter_color_firebrick);
        contrastTable.add(ThemeColors.mz_checkbox_counter_pressed_color_firebrick);
        contrastTable.add(ThemeColors.mz_edittext_new_selected_firebrick);
        contrastTable.add(ThemeColors.mz_input_select_handle_color_firebrick);
        contrastTable.add(ThemeColors.mz_progress_primary_color_firebrick);
        contrastTable.add(ThemeColors.mz_progressloading_success_color_firebrick);
        contrastTable.add(ThemeColors.mz_scrubber_primary_vertical_disable_color_firebrick);
        contrastTable.add(ThemeColors.mz_scrubber_primary_vertical_normal_color_firebrick);
        contrastTable.add(ThemeColors.mz_search_edittext_handle_left_color_firebrick);
        contrastTable.add(ThemeColors.mz_search_edittext_handle_right_color_firebrick);
        contrastTable.add(ThemeColors.mz_slider_btn_hover_color_firebrick);
        contrastTable.add(ThemeColors.mz_tab_selected_color_firebrick);
        contrastTable.add(ThemeColors.mz_text_cursor_light_color_firebrick);
        contrastTable.add(ThemeColors.mz_text_select_handle_left_color_firebrick);
        contrastTable.add(ThemeColors.mz_text_select_handle_right_color_firebrick);
    }
}
