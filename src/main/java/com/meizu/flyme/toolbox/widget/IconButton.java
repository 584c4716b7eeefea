/*
 * Centers a button's text together with its left and/or right icons by recomputing horizontal
 * padding on every layout. Setting drawables records which sides hold icons and their combined
 * intrinsic width, and setIconPadding stores the gap. Both request a layout, where onLayout turns
 * these values into padding and compound drawable padding.
 */
package com.meizu.flyme.toolbox.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.meizu.flyme.toolbox.StyleableAttrs;

public class IconButton extends AppCompatButton {
	/**
	 * Which sides carry icons; only left and right drawables are counted.
	 */
	private enum IconPlacement {
		NONE,
		LEFT_AND_RIGHT,
		LEFT,
		RIGHT
	}

	Rect textBounds = new Rect();

	private IconPlacement iconPlacement;

	private int iconPadding;

	private int iconWidthSum;

	public IconButton(Context context) {
		this(context, null);
	}

	public IconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs);
	}

	public IconButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		applyAttributes(attrs);
	}

	private void applyAttributes(AttributeSet attrs) {
		if (textBounds == null) {
			textBounds = new Rect();
		}
		// Reads the first attribute as a pixel size, with a default gap of 0.
		TypedArray array = getContext().obtainStyledAttributes(attrs, StyleableAttrs.IconButton);
		setIconPadding(array.getDimensionPixelSize(0, 0));

		array.recycle();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		//基于中间点计算两侧margin和padding
		Paint paint = getPaint();
		String text = getText().toString();
		paint.getTextBounds(text, 0, text.length(), textBounds);
		int textWidth = textBounds.width();
		// With icons on both sides the gap is counted twice.
		int placementRate = iconPlacement == IconPlacement.LEFT_AND_RIGHT ? 2 : 1;
		int totalWidth = textWidth + iconWidthSum + iconPadding * placementRate;
		// With width 400, text 100, one 48px icon and a 16px gap, the total is 164 and this
		// padding is 200 - 82 = 118.
		int paddingWidth = (int)(getWidth() / 2.0 - totalWidth / 2.0);

		// With the same numbers the compound drawable padding becomes 16 - 118 = -102.
		setCompoundDrawablePadding(iconPadding - paddingWidth);
		switch (iconPlacement) {
			case LEFT:
				setPadding(paddingWidth, getPaddingTop(), 0, getPaddingBottom());
				break;
			case RIGHT:
				setPadding(0, getPaddingTop(), paddingWidth, getPaddingBottom());
				break;
			case LEFT_AND_RIGHT:
				setPadding(paddingWidth, getPaddingTop(), paddingWidth, getPaddingBottom());
				break;
			case NONE:
			default:
				setPadding(0, getPaddingTop(), 0, getPaddingBottom());

		}
	}

	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		// The width sum uses intrinsic widths, the same sizes the superclass call gives the
		// drawables.
		super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
		if (left != null && right != null) {
			iconWidthSum = left.getIntrinsicWidth() + right.getIntrinsicWidth();
			iconPlacement = IconPlacement.LEFT_AND_RIGHT;
		} else if (left != null) {
			iconWidthSum = left.getIntrinsicWidth();
			iconPlacement = IconPlacement.LEFT;
		} else if (right != null) {
			iconWidthSum = right.getIntrinsicWidth();
			iconPlacement = IconPlacement.RIGHT;
		} else {
			iconPlacement = IconPlacement.NONE;
		}
		// The new icon widths take effect in the next onLayout.
		requestLayout();
	}

	public void setIconPadding(int padding) {
		iconPadding = padding;
		requestLayout();
	}
}
