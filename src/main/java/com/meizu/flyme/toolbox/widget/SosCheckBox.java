/*
 * A check box whose screen-reader label is its content description. That description is switched
 * between an on and an off string each time a hover-enter accessibility event is initialised. The
 * node info is stripped of its checkable flag, package name, class name and text.
 */
package com.meizu.flyme.toolbox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.ruiwei.rv.toolbox.R;

/**
 * SOS 自定义 CheckBox，按选中状态设置无障碍读屏描述
 */

public class SosCheckBox extends AppCompatCheckBox {

    public SosCheckBox(Context context) {
        super(context);
    }

    public SosCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SosCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Only hover entry refreshes the description, so before that it keeps whatever value it
        // already had.
        if(event.getEventType() == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER ){
            if(isChecked()){
                setContentDescription(getResources().getString(R.string.sos_open_state));
            }else{
                setContentDescription(getResources().getString(R.string.sos_close_state));
            }
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Clearing these after the superclass has filled them leaves the description set above as
        // the node's remaining label.
        info.setCheckable(false);
        info.setPackageName(null);
        info.setClassName(null);
        info.setText(null);
    }
}
