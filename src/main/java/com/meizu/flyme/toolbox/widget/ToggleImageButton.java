/*
 * An image view used as a two-state toggle. The state is shown by swapping the background between
 * a checked and an unchecked drawable, and each click flips it. Changes from clicks and from
 * setChecked reach the listener with a flag that tells them apart, while
 * setCheckedWithoutNoticeListener changes the state silently.
 */
package com.meizu.flyme.toolbox.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.meizu.flyme.toolbox.StyleableAttrs;
import com.ruiwei.rv.toolbox.R;

public class ToggleImageButton extends AppCompatImageView implements View.OnClickListener{

    private boolean checked = false;

    private Drawable checkedDrawable;
    private Drawable uncheckedDrawable;

    private OnCheckedChangeListener listener;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(ToggleImageButton button, boolean checked, boolean changedByUser);
    }

    public ToggleImageButton(Context context) {
        // No attributes are read here, so both drawables stay null and the background is cleared.
        super(context);
        setupClickListener();
    }

    public ToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
        setupClickListener();
    }

    public ToggleImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
        setupClickListener();
    }

    /**
     * Attribute index 0 is the initial state, 1 the checked drawable and 2 the unchecked one; each
     * falls back to a built-in default.
     */
    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.ToggleImageButton);
        try {
            int checkedResId = a.getResourceId(1, R.drawable.concert_on);
            int uncheckedResId = a.getResourceId(2, R.drawable.concert_normal);
            checkedDrawable = context.getResources().getDrawable(checkedResId);
            uncheckedDrawable = context.getResources().getDrawable(uncheckedResId);
            checked = a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
    }


    /**
     * A programmatic change, so the listener is called with changedByUser set to false.
     */
    public void setChecked(boolean checked) {
        setCheckedInternal(checked, false);
    }

    public void setCheckedWithoutNoticeListener(boolean checked) {
        if (checked == this.checked) {
            return;
        }
        this.checked = checked;
        updateBackground();
    }

    private void updateBackground() {
        setBackground(checked ? checkedDrawable : uncheckedDrawable);
    }

    private void setupClickListener() {
        // Applies the state read from attributes before any click can arrive.
        updateBackground();
        setOnClickListener(this);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }


    @Override
    public void onClick(View view) {
        if (!checked) {
            setCheckedInternal(true, true);
        } else {
            setCheckedInternal(false, true);
        }
    }

    public boolean isCheckedState() {
        return checked;
    }

    /**
     * Setting the current value again does nothing and fires no callback. The listener runs before
     * the background is updated, so inside the callback isCheckedState already returns the new
     * value while the old drawable is still shown.
     */
    public void setCheckedInternal(boolean newChecked, boolean changedByUser) {
        if (newChecked == checked) {
            return;
        }
        checked = newChecked;
        if (listener != null) {
            listener.onCheckedChanged(this, checked, changedByUser);
        }
        updateBackground();
    }

}
