/*
 * A switch preference that tints its icon with a fixed colour resource each time its row view is
 * bound.
 */
package com.meizu.flyme.toolbox.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.meizu.common.preference.SwitchPreference;
import com.ruiwei.rv.toolbox.R;

public class ToolBoxSwitchPreference extends SwitchPreference{


    public ToolBoxSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ToolBoxSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolBoxSwitchPreference(Context context) {
        super(context);
    }
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ImageView icon = view.findViewById(android.R.id.icon);
        // Rows laid out without an android.R.id.icon view are left untouched.
        if (icon != null) {
            icon.setImageTintList(ColorStateList.valueOf(view.getContext().getColor(R.color.color_ruiwei_light)));
        }
    }
}
