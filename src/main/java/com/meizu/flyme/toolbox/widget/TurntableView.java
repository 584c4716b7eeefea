/*
 * Draws a horizontal wheel of labels, or index numbers when none are given, laid out as if on a
 * disc turning about a pivot below the text, with each item 20 degrees from the next. One
 * horizontal swipe past touchSlop animates angle by plus or minus 20 degrees over 500 ms, and
 * touch is ignored until that animation ends. Each frame of drawWheel derives the selected index
 * from angle and posts a SelectNotifyTask when it changes, so select and its listener follow what
 * is drawn. select is saved and restored through a Bundle that wraps the View's own state.
 */
package com.meizu.flyme.toolbox.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.meizu.flyme.toolbox.StyleableAttrs;

import java.util.List;

/**
 * Turntable View
 */
public class TurntableView extends View {

    private static final String TAG = TurntableView.class.getSimpleName();

    private static final String INSTANCE_STATE = "INSTANCE_STATE";
    private static final String STATE_SELECT = "STATE_SELECT";

    private Paint textPaint;
    private int activeColor;
    private int inactiveColor;

    /**
     * Wheel rotation in degrees, 20 per item. The animator writes it, setSelect sets it to 20 *
     * select, and drawWheel wraps it into [0, count*20).
     */
    private float angle = 0;
    private int select;

    /**
     * setData keeps this above 0, which the modulo in drawWheel and wrapIndex relies on.
     */
    private int count = 3;

    private float touchSlop;
    /**
     * Set once on the first layout with a non-zero width. centerY is a fixed 145 dp, so each label
     * turns about a point below itself.
     */
    private float centerX;
    private float centerY;

    /**
     * Keeps centerX from being recomputed, so a later width change does not move the pivot.
     */
    private boolean firstLayout = true;
    private ValueAnimator animator;

    /**
     * Built lazily from the size at the first draw and never rebuilt after that.
     */
    private Rect clipRect;
    private int edgePadding;

    /**
     * False from the start of a spin until its animation ends. Both accessors lock on this view.
     */
    private boolean allowTouch = true;

    /**
     * 是否允许touch事件
     *
     * @return
     */
    private boolean getAllowTouch() {
        synchronized (this) {
            return allowTouch;
        }
    }

    /**
     * 控制允许或是屏蔽touch事件
     *
     * @param allow
     */
    private void setAllowTouch(boolean allow) {
        synchronized (this) {
            allowTouch = allow;
        }
    }

    private List<String> labels;

    private SelectChangeListener selectListener; //选择回调接口

    private AlphaChangeListener alphaListener;

    /**
     * Only decides how the first neighbour after the selected item is colored while a spin runs.
     */
    private int direction = 0; // 0 idle, 1 next, 2 previous

    public int getSelect() {
        return select;
    }

    public TurntableView(Context context) {
        this(context, null);
    }

    public TurntableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TurntableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        activeColor = Color.parseColor("#dd5847");
        inactiveColor = Color.parseColor("#454749");
        centerY = 145 * density;

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.levelScroll);
        // Text size comes from the first attribute in the levelScroll array and falls back to 72
        // px.
        textPaint.setTextSize(ta.getDimensionPixelSize(0, 72));
        ta.recycle();

        animator = new ValueAnimator();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On older platforms the animator keeps its default interpolator.
            animator.setInterpolator(new PathInterpolator(0.33f, 0, 0.1f, 1.0f));
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                angle = (float) valueAnimator.getAnimatedValue();
                // The new angle is only stored here; drawWheel reads it and updates select on the
                // next frame.
                postInvalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Only an ended animation turns touch back on and lets direction go back to idle.
                setAllowTouch(true);
                direction = 0;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.setDuration(500);

        touchSlop = 10 * density;
        // The larger side padding is used on both edges, so the clip stays symmetric.
        edgePadding = Math.max(getPaddingLeft(), getPaddingRight());
    }

    /**
     * 首次布局时计算转轮中心X坐标
     *
     * @param changed layout是否发生变化
     * @param left    新左边
     * @param top     新上边
     * @param right   新右边
     * @param bottom  新下边
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (this.getWidth() != 0 && firstLayout) {
            // Midpoint of the content area. For example, width 400, left padding 20 and right
            // padding 40 give (400 - 40 - 20) / 2 + 20 = 190.
            centerX = (this.getWidth() - this.getPaddingRight() - getPaddingLeft()) / 2.0f + getPaddingLeft();
            firstLayout = false;
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle b = (Bundle) state;
            // setSelect only accepts values below the current count, so a restored index that is
            // out of range is dropped and the wheel stays where it was.
            setSelect(b.getInt(STATE_SELECT));
            super.onRestoreInstanceState(b.getParcelable(INSTANCE_STATE));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle b = new Bundle();
        b.putParcelable(INSTANCE_STATE, super.onSaveInstanceState());
        b.putInt(STATE_SELECT, select);
        return b;
    }

    /**
     * draw方法
     *
     * @param canvas - 画布
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWheel(canvas);
    }

    /**
     * onTouch 事件处理
     *
     * @param event - 滑动事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes events while a spin runs, so nothing under the view receives them.
        if(!getAllowTouch()) {
            return true;
        }
        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                lastMotionX = event.getX(0);
                isScrolling = false;
                activePointerId = event.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int activePointerIndex = event.findPointerIndex(activePointerId);
                if (activePointerIndex == -1) {
                    Log.e(TAG, "Invalid pointerId=" + activePointerId  + " in onTouchEvent");
                    break;
                }
                final float x = event.getX(activePointerIndex);
                final float dx = x - lastMotionX;
                // dx is measured from the ACTION_DOWN position, because lastMotionX is not updated
                // on move. isScrolling stops a gesture from starting a second spin until the next
                // ACTION_DOWN.
                if (Math.abs(dx) < touchSlop || isScrolling) {
                    break;
                }
                Log.d(TAG, "TurntableView onTouch and mLastMotionX is " + lastMotionX + ", move " + dx);
                isScrolling = true;
                setAllowTouch(false);
                // A leftward drag spins to the next item (angle + 20), and a rightward drag spins
                // to the previous item.
                if (dx < 0) {
                    direction = 1;
                    spinNext();
                } else {
                    direction = 2;
                    spinPrevious();
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                lastMotionX = 0;
                break;
            }
        }

        // Reports the event as handled for every action except ACTION_UP.
        return action != MotionEvent.ACTION_UP;
    }

    @Override
    public void setAlpha(float alpha) {
        // The listener runs before the new alpha is applied to the view.
        if(alphaListener != null) {
            alphaListener.onAlphaChanged(alpha);
        }
        super.setAlpha(alpha);
    }

    /**
     * set action select change listener
     *
     * @param l - listener
     */
    public void setOnSelectChangeListener(SelectChangeListener l) {
        selectListener = l;
    }

    public void setOnAlphaChangeListener(AlphaChangeListener alphaListener) {
        this.alphaListener = alphaListener;
    }

    public void setData(List<String> labels) {
        // An empty list is ignored like a count of 0, so count never drops to 0.
        if (labels != null && !labels.isEmpty()) {
            this.labels = labels;
            this.count = this.labels.size();
        }
        postInvalidate();
    }

    /**
     * A count of 0 or less is ignored. Labels already set stay, and indices past their end show as
     * numbers.
     */
    public void setData(int count) {
        if (count > 0) {
            this.count = count;
        }
        postInvalidate();
    }

    /**
     * Jumps without animation. Because select already matches the angle, the next drawWheel sees
     * no change and the select listener is not called.
     */
    public void setSelect(int select) {
        if (select < count && select >= 0) {
            this.select = select;
            angle = 20 * select;
        }
        postInvalidate();
    }

    /**
     * 绘制转轮文字
     */
    private void drawWheel(Canvas canvas) {
        if (clipRect == null) {
            clipRect = new Rect(edgePadding, 0, getWidth() - edgePadding, getHeight());
        }
        canvas.clipRect(clipRect);
        // The clip is applied before save, so restore does not undo it.
        canvas.save();
        // Each item takes 20 degrees, so angle is kept in [0, count*20). With count 3 and angle -5
        // this gives 55: index 2, offsetAngle 15, fraction 0.75.
        angle = angle % (count * 20);
        if (angle < 0) {
            angle += count * 20;
        }
        int index = (int) (angle / 20);
        float offsetAngle = angle % 20;
        canvas.rotate(-offsetAngle, centerX, centerY);

        // Progress through the current 20 degree step, from 0 to 1. Example: offsetAngle 6 gives
        // 0.3, scaleFraction gives 0.5, and the selected label is halfway from active to inactive.
        float fraction = offsetAngle / 20;
        float alpha = scaleFraction(fraction);
        int color = blendColor(alpha, activeColor, inactiveColor);

        textPaint.setColor(color);
        index = wrapIndex(index);
        // select follows the drawn angle, so it only changes when a frame is drawn. The listener
        // is then called on the UI thread, after this draw, with the value selected here.
        if (index != select) {
            select = index;
            post(new SelectNotifyTask());
        }
        String text = getLabel(select);
        PointF textPoint = getTextPosition(text, textPaint, centerX);
        canvas.drawText(text, textPoint.x, textPoint.y, textPaint);
        textPaint.setColor(inactiveColor);

        // Each pass turns +20i and draws item index+i, turns -40i and draws index-i, then turns
        // +20i to come back. With count 3 this draws up to three items on each side, and they
        // repeat when the wheel wraps.
        for (int i = 1; i <= count; i++) {
            int neighbourIndex = wrapIndex(index + i);
            canvas.rotate(20 * i, centerX, centerY);

            //处理滚动方向上相邻项的颜色过渡
            if(i == 1 && direction == 1) {
                alpha = scaleFraction(fraction);
                color = blendColor(alpha, inactiveColor, activeColor);
                textPaint.setColor(color);
            } else if (i == 1 && direction == 2) {
                alpha = scaleFraction(1 - fraction);
                color = blendColor(alpha, activeColor, inactiveColor);
                textPaint.setColor(color);
            } else {
                textPaint.setColor(inactiveColor);
            }

            text = getLabel(neighbourIndex);
            textPoint = getTextPosition(text, textPaint, centerX);
            canvas.drawText(text, textPoint.x, textPoint.y, textPaint);
            canvas.rotate(-40 * i, centerX, centerY);
            neighbourIndex = wrapIndex(index - i);
            text = getLabel(neighbourIndex);
            textPoint = getTextPosition(text, textPaint, centerX);
            textPaint.setColor(inactiveColor);
            canvas.drawText(text, textPoint.x, textPoint.y, textPaint);
            canvas.rotate(20 * i, centerX, centerY);
        }
        canvas.rotate(offsetAngle, centerX, centerY);
        canvas.restore();
    }

    /**
     * Calls onSelectChanged, posted to the UI thread, with select as it was when this was made.
     */
    public class SelectNotifyTask implements Runnable {
        /**
         * Set when the task is built in drawWheel, so a later change to select does not alter what
         * this task reports.
         */
        private final int selected = select;

        @Override
        public void run() {
            if(selectListener != null) {
                selectListener.onSelectChanged(selected);
            }

        }

    }

    /**
     * Falls back to the index as text when there are no labels or the index lies outside the list,
     * for example after setData(int) raises count above the list size.
     */
    private String getLabel(int select) {
        if (labels == null || count == 0 || select > count - 1 || select < 0) {
            return String.valueOf(select);
        }
        return labels.get(select);
    }

    private float lastMotionX;
    private boolean isScrolling;
    private int activePointerId;

    /**
     * spin to previous
     */
    private void spinPrevious() {
        // Starts from the current angle, so a repeat spin continues from wherever the wheel is.
        animator.setFloatValues(angle, angle - 20);
        animator.start();
    }

    /**
     * spin to next
     */
    private void spinNext() {
        animator.setFloatValues(angle, angle + 20);
        animator.start();
    }

    /**
     * Java's % keeps the sign of the dividend, so negative values are shifted up. Example: -1 % 3
     * is -1, which becomes 2.
     */
    private int wrapIndex(int value) {
        value = value % count;
        if (value < 0) {
            value += count;
        }
        return value;
    }

    //获取文字的X轴，Y轴坐标
    private PointF getTextPosition(String text, Paint paint, float centerX) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        PointF position = new PointF();
        // Centers the text on centerX using its measured bounds. The integer halving of the width
        // drops an odd pixel.
        float x = centerX - bounds.width() / 2;
        // Puts the baseline at the top padding plus the text height, so the glyph box starts at
        // the padding.
        position.set(x, this.getPaddingTop() + bounds.height());
        return position;
    }

    /**
     * 将比例按555/333放大，并限制在1以内。
     *
     * @param fraction 比例
     *
     */
    private float scaleFraction(float fraction) {
        // The factor is about 1.667, so the result reaches 1 at a fraction of 0.6. Example: 0.3
        // gives 0.5.
        float result = fraction * 555f / 333f;
        if (result > 1f) {
            result = 1f;
        }
        return result;
    }

    /**
     * 根据当前百分换算起始-目的色彩
     *
     * @param fraction 百分
     * @param startValue 起始色彩
     * @param endValue 目的色彩
     * @return 颜色
     */
    private int blendColor(float fraction, int startValue, int endValue) {
        // Interpolates each 8-bit channel linearly and truncates toward zero. Example: fraction
        // 0.5 from 0x00 to 0xff gives 127.
        int startA = (startValue >> 24) & 0xff;
        int startR = (startValue >> 16) & 0xff;
        int startG = (startValue >> 8) & 0xff;
        int startB = startValue & 0xff;

        int endA = (endValue >> 24) & 0xff;
        int endR = (endValue >> 16) & 0xff;
        int endG = (endValue >> 8) & 0xff;
        int endB = endValue & 0xff;

        return ((startA + (int) (fraction * (endA - startA))) << 24)
                | ((startR + (int) (fraction * (endR - startR))) << 16)
                | ((startG + (int) (fraction * (endG - startG))) << 8)
                | (startB + (int) (fraction * (endB - startB)));
    }

    /**
     * Callback interface for action select 数据改变的通知.
     *
     */
    public interface SelectChangeListener {

        /**
         * Called when the selection changes.
         *
         * @param select - 选择的数据
         */
        void onSelectChanged(int select);
    }

    /**
     * Called from setAlpha with the new value before the view applies it.
     */
    public interface AlphaChangeListener {

        /**
         * Run the action if alpha changed;
         *
         */
        void onAlphaChanged(float alpha);
    }
}
