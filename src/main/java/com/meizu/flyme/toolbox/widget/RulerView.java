/*
 * Draws a vertical on-screen ruler with a millimetre scale along its right edge, an inch scale
 * along its left edge, and a draggable horizontal cursor whose distance from the zero mark is
 * shown in both units. The physical scale comes from a pixels-per-inch figure for the screen
 * width, multiplied by a density ratio, and pixels per centimetre is derived from it. Touch events
 * move the cursor through a temporary drag offset that is folded into the stored offset when the
 * drag ends. Each draw clamps that sum between the zero mark and maxCursorY. reportValue and
 * onRulerPressed run animations that move the zero mark and the cursor, and they disable the view
 * until the animation ends or is cancelled.
 */
package com.meizu.flyme.toolbox.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;

import com.meizu.flyme.toolbox.StyleableAttrs;
import com.meizu.flyme.toolbox.util.AnalyticsTracker;
import com.meizu.flyme.toolbox.util.DeviceUtils;
import com.meizu.flyme.toolbox.widget.ppi.PpiCreator;

import java.text.DecimalFormat;

public class RulerView extends View{

    /**
     * Both readouts use two fixed decimals, so 2 cm prints as "2.00".
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("0.00");
    /**
     * These are extra insets inside the view padding: the zero mark sits topPadding below the top
     * padding, and maxCursorY sits bottomPadding above the bottom padding. loadAttributes replaces
     * both values.
     */
    private int topPadding = 20;
    private int bottomPadding = 20;
    /**
     * Width reserved on each side for the rotated cm and in readouts; the ruler rectangle is inset
     * by it on both sides.
     */
    private float labelAreaWidth;
    private int foregroundColor;
    private int infoTextSize;
    private int labelColor;
    private int labelTextSize;
    private int circleRadius;
    /**
     * Starting cursor distance from zero in tenths of a centimetre. layoutRuler multiplies it by
     * pixelsPerCm * 0.1, so the default 52 places the cursor 5.2 cm down.
     */
    private int initialPosition;
    private int borderColor;
    private float touchSlop;
    private int edgePadding;

    /**
     * Committed cursor y in view pixels. The cursor is drawn at this value plus dragOffset,
     * clamped.
     */
    private float rulerOffset;
    /**
     * Finger movement in pixels since touchDownY during the current drag. startDrag, commitDrag
     * and the end of the return animation reset it to 0.
     */
    private float dragOffset;
    /**
     * Y where the current drag began. Drag offsets are measured from it, so the cursor moves with
     * the finger instead of jumping to it.
     */
    private float touchDownY;
    private RectF rulerRect;
    private int viewWidth;
    private int viewHeight;
    private float rightMajorTickLength;
    private float rightMinorTickLength;
    private float leftMajorTickLength;
    private float leftMinorTickLength;

    /** pixels per inch */
    private float baseWidthPx;
    /**
     * The inch scale's step is based on this value; it is set equal to baseWidthPx and is not
     * reassigned afterwards.
     */
    private float scaledWidthPx;
    private Paint infoPaint;
    private Paint labelPaint;
    private Paint tickPaint;
    private Paint scalePaint;
    private Paint fillPaint;

    /** ruler top limit position */
    private float cursorY;

    private RulerListener listener;

    private float downX;
    private float downY;

    /**
     * Both animators are created on first use and then reused, and their listeners are attached
     * only once.
     */
    private ValueAnimator scrollAnimator;
    private ValueAnimator returnAnimator;
    /**
     * Zero-mark y at the start of the running animation; each frame computes cursorY from it.
     */
    private float animationStartY;
    /**
     * Pixels the zero mark must move back down during the return animation, computed as the layout
     * zero minus the current zero.
     */
    private float returnDelta;
    /**
     * Distance from the initial cursor position to the cursor's drawn position when the return
     * animation began; each frame scales it by the animation fraction.
     */
    private float pendingOffset;
    /**
     * Lowest y the cursor may reach: the view height less the bottom padding and bottomPadding.
     */
    private float maxCursorY;
    private Paint indicatorPaint;
    private Paint borderPaint;

    /**
     * pixels per centimeter
     */
    private float pixelsPerCm;


    /**
     * True while the reportValue animation runs; reportValue and onRulerPressed ignore calls while
     * it is set.
     */
    boolean scrolling = false;

    /**
     * Vertical spacing in pixels between the three strokes of the cursor mark.
     */
    private float cursorMarkGap = 10f;
    private float indicatorWidthPx;    // px

    /**
     * ACTION_MOVE moves the cursor only while this flag is set.
     */
    private boolean dragging = false;

    public RulerView(Context context){
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    /**
     * Returns the ratio of the display's current densityDpi to DeviceUtils.getDensityDevice(); for
     * example, 480 over 440 gives about 1.09, which multiplies pixels per inch by that factor. Any
     * exception from the lookup yields 1, which leaves the scale as it is.
     */
    private float getDensityScale() {
        float densityDevice = 0f;
        try {
            densityDevice = DeviceUtils.getDensityDevice();
            float density = getResources().getDisplayMetrics().densityDpi;
            return  density / densityDevice;
        } catch (Exception e) {
        }
        return 1f;
    }

    /**
     * loadAttributes must run before initPaints, because initPaints reads the colours, text sizes
     * and edgePadding that loadAttributes sets.
     */
    public RulerView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.rulerRect = new RectF();
        indicatorWidthPx = dpToPx(9f);
        loadAttributes(context, attrs, defStyle);
        initPaints();
    }

    private void loadAttributes(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.RulerView, defStyle, 0);
        borderColor = a.getColor(6, Color.GRAY);
        topPadding = a.getDimensionPixelSize(14, 10);
        bottomPadding = a.getDimensionPixelSize(9, 10);
        foregroundColor = a.getColor(0, Color.WHITE);
        infoTextSize = a.getDimensionPixelSize(2, 64);
        edgePadding = a.getDimensionPixelSize(1, 30);
        labelColor = a.getColor(7, Color.WHITE);
        labelTextSize = a.getDimensionPixelSize(8, 48);
        a.getDimensionPixelSize(5, 10);
        circleRadius = a.getDimensionPixelSize(4, 35);
        leftMinorTickLength = a.getDimensionPixelSize(13, 60);
        leftMajorTickLength = a.getDimensionPixelSize(11, 80);
        rightMinorTickLength = a.getDimensionPixelSize(12, 60);
        rightMajorTickLength = a.getDimensionPixelSize(10, 80);
        // ACTION_MOVE uses this to decide when a touch that is not yet dragging becomes a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initialPosition = a.getInt(3, 52);
        a.recycle();

        // Pixels per inch come from PpiCreator, keyed by the screen width, and are then scaled by
        // density. For example, 400 ppi gives 400 / 2.54 ≈ 157.5 pixels per centimetre.
        baseWidthPx = PpiCreator.getPpi(getResources().getDisplayMetrics().widthPixels);
        float densityScale = getDensityScale();
        baseWidthPx = baseWidthPx * densityScale;
        pixelsPerCm = baseWidthPx/2.54f;
        scaledWidthPx = baseWidthPx;
    }


    private void initPaints(){
        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);
        tickPaint.setDither(true);
        tickPaint.setStrokeWidth(2);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setDither(true);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(labelColor);
        labelPaint.setTextSize(labelTextSize);

        infoPaint = new Paint();
        infoPaint.setAntiAlias(true);
        infoPaint.setDither(true);
        infoPaint.setTextSize(infoTextSize);
        infoPaint.setColor(foregroundColor);
        infoPaint.setTextAlign(Paint.Align.LEFT);

        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setStyle(Paint.Style.STROKE);
        indicatorPaint.setStrokeWidth(4f);
        indicatorPaint.setColor(0xFF1F1FFB);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setColor(borderColor);

        scalePaint = new Paint();
        scalePaint.setAntiAlias(true);
        scalePaint.setDither(true);
        scalePaint.setStrokeWidth(dpToPx(1f));
        scalePaint.setColor(foregroundColor);

        fillPaint = new Paint();
        fillPaint.setColor(0x331F7FFB);

        // The width is two edge paddings plus one line of readout text height, so infoPaint's text
        // size must already be set.
        labelAreaWidth = 2 * edgePadding  + getTextHeight(infoPaint) ;
    }

    /**
     * Returns the full line height from ascent to descent; ascent is negative, so the difference
     * is positive.
     */
    private float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /**
     * Stops scrolling parents from taking over the gesture once a drag has started.
     */
    private void requestParentNoIntercept() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        // Order matters here. drawLeftTicks sets no tick colour and reuses whatever colour
        // drawRightTicks left on tickPaint. The cursor is drawn last, over both scales.
        drawRightTicks(canvas);

        drawLeftTicks(canvas);

        drawCursor(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A layout with new bounds moves the cursor back to initialPosition; an unchanged layout
        // keeps it where it is.
        if (changed) {
            layoutRuler(left, top, right, bottom);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false when the view is disabled or the press lands outside the ruler, so the
        // gesture is not consumed. ACTION_DOWN starts a drag at once. MOVE updates the offset and
        // redraws while dragging; otherwise it starts a drag once the finger passes touchSlop. UP
        // folds the offset into rulerOffset.
        if (!isEnabled()) {
            return false;
        }
        final float x = event.getX();
        final float y = event.getY();

        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Ignore touches outside the ruler area.
                if (!isInsideRuler(event)) {
                    return false;
                }

                downX = event.getX();
                downY = event.getY();

                touchDownY = event.getY();
                startDrag(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    updateDrag(event);
                    invalidate();
                } else {
                    if (Math.abs(event.getY() - touchDownY) > touchSlop)
                        startDrag(event);
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    updateDrag(event);
                    endDrag();
                    commitDrag();
                    setPressed(false);
                } else {
                    beginDrag();
                    updateDrag(event);
                    endDrag();
                }
                // A release at exactly the press point returns false without a redraw.
                if (Math.abs(x - downX) <= 0.0001 &&
                        Math.abs(y - downY) <= 0.0001) {
                    return false;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    endDrag();
                    commitDrag();
                    setPressed(false);
                }
                invalidate();
                break;
        }
        return true;
    }


    /**
     * The bounds are strict: the ruler rectangle's width, and its height shrunk by topPadding and
     * bottomPadding. Touches on the edges or inside the inset bands are therefore ignored.
     */
    private boolean isInsideRuler(MotionEvent event) {
        final int x = Math.round(event.getX());
        final int y = Math.round(event.getY());

        return x > rulerRect.left && x < rulerRect.right &&
                y > rulerRect.top + topPadding &&
                y < rulerRect.bottom - bottomPadding;
    }

    /**
     * Clearing dragOffset first keeps an earlier offset from carrying into the new drag. An
     * analytics event is logged on every drag start, including drags started by the slop check.
     */
    private void startDrag(MotionEvent event) {
        dragOffset = 0;
        setPressed(true);
        beginDrag();
        updateDrag(event);
        requestParentNoIntercept();
        AnalyticsTracker.getInstance(getContext()).onEvent("click_ruler_cursor_left", "page_ruler", null);
    }


    /**
     * Until this runs, the drawn position is rulerOffset + dragOffset. The stored offset is kept
     * between the zero mark and maxCursorY, as the cursor is drawn, so a drag past either limit
     * leaves no overshoot behind.
     */
    private void commitDrag() {
        rulerOffset = Math.max(cursorY, Math.min(maxCursorY, rulerOffset + dragOffset));
        dragOffset = 0;
    }

    private void updateDrag(MotionEvent event) {
        // Example: with touchDownY 300 and the finger at 380.4, the result is 80 after rounding,
        // so a cursor committed at 500 is drawn at 580.
        dragOffset = Math.round(event.getY()) - touchDownY;
    }

    void beginDrag() {
        dragging = true;
    }

    void endDrag() {
        dragging = false;
    }

    /**
     * The ruler rectangle spans the full padded height and sits between the two label areas.
     * Example: a 1080 px wide view with labelAreaWidth 150 and no padding gives a ruler from x 150
     * to 930.
     */
    private void layoutRuler(int left, int top, int right, int bottom) {
        viewWidth = right - left;
        viewHeight = bottom - top;
        final float rulerLeft = labelAreaWidth + getPaddingStart();
        final float rulerTop = getPaddingTop();
        final float rulerRight = viewWidth - labelAreaWidth - getPaddingEnd();
        final float rulerBottom = viewHeight - getPaddingBottom();
        cursorY = getPaddingTop() + topPadding;
        maxCursorY = viewHeight - getPaddingBottom() - bottomPadding;
        // With pixelsPerCm 157.5 and the default initialPosition 52, the cursor lands 52 × 15.75 =
        // 819 px below the zero mark.
        rulerOffset = cursorY + initialPosition * pixelsPerCm * 0.1f;
        this.rulerRect.set(rulerLeft, rulerTop, rulerRight, rulerBottom);
    }

    private void drawRightTicks(Canvas canvas) {
        // Uses the same clamp as drawCursor, so the colour split between ticks lines up with the
        // drawn cursor line.
        float cursorY = rulerOffset + dragOffset;
        if (cursorY < this.cursorY) {
            cursorY = this.cursorY;
        } else if (cursorY > maxCursorY) {
            cursorY = maxCursorY;
        }
        if (cursorY < rulerRect.top + topPadding) {
            cursorY = rulerRect.top + topPadding;
        }

        // One millimetre per tick; every tenth tick is a longer, labelled centimetre tick.
        float stepSize = pixelsPerCm * 0.1f;

        final float left = rulerRect.left;
        final float right = rulerRect.right;
        final float top = rulerRect.top;
        final float bottom = rulerRect.bottom;

        float startY = this.cursorY;
        // Example: zero at 40, maxCursorY at 1940 and a 15.75 px step give 120 intervals, so 121
        // ticks labelled cm, 1 … 12.
        int numTicks = (int) ((maxCursorY - startY) / stepSize);

        for (int i = 0; i <= numTicks; i++) {
            float tickY = startY + i * stepSize;

            // 超出顶部限制的刻度不绘制
            if (tickY < top + topPadding) {
                continue;
            }

            // Ticks above the cursor are blue and ticks at or below it are grey.
            if(tickY < cursorY) {
                tickPaint.setColor(0xFF1F7FFB);
            } else {
                tickPaint.setColor(0xFF979797);
            }

            float tickLength;
            if (i % 10 == 0) { // 大刻度每10个间隔（实际间隔1cm）
                tickLength = rightMajorTickLength;
                if (i == 0) {
                    // Labels sit 60 px inward of the end of the long tick and are rotated like all
                    // text in this view.
                    drawRotatedText(canvas, "cm", right - tickLength - 60, tickY, labelPaint);
                } else {
                    int realInterval = i / 10;
                    drawRotatedText(canvas, String.valueOf(realInterval), right - tickLength - 60, tickY, labelPaint);
                }
            } else {
                tickLength = rightMinorTickLength;
            }
            tickPaint.setStrokeWidth(2);
            canvas.drawLine(right - tickLength, tickY, right, tickY, tickPaint);
        }
    }


    private void drawLeftTicks(Canvas canvas) {

        // One tick per fifth of an inch, since scaledWidthPx is pixels per inch, with a longer
        // labelled tick every inch. Example: 400 px per inch gives an 80 px step; from 40 to 1940
        // that is 23 intervals, so 24 ticks labelled in, 1 … 4.
        float stepSize = scaledWidthPx * 0.2f;

        final float left = rulerRect.left;
        final float right = rulerRect.right;
        final float top = rulerRect.top;
        final float bottom = rulerRect.bottom;

        float startY = cursorY;
        int numTicks = (int) ((maxCursorY - startY) / stepSize);

        for (int i = 0; i <= numTicks; i++) {
            float tickY = startY + i * stepSize;
            if (tickY < top + topPadding) {
                continue;
            }

            float tickLength;
            if (i % 5 == 0) { // 大刻度每5个间隔（实际间隔1in）
                tickLength = leftMajorTickLength;
                if (i == 0) {
                    drawRotatedText(canvas, "in", left + tickLength + 60, tickY, labelPaint);
                } else {
                    drawRotatedText(canvas, String.valueOf(i / 5), left + tickLength + 60, tickY, labelPaint);
                }
            } else {
                tickLength = leftMinorTickLength;
            }
            tickPaint.setStrokeWidth(2);
            canvas.drawLine(left, tickY, left + tickLength, tickY, tickPaint);
        }
    }


    /**
     * Draws in this order: a line at the zero mark across the full width, a translucent fill from
     * the zero mark to the cursor inside the ruler, the cursor line and circle, a three-stroke
     * mark at the cursor's centre, and then the readouts.
     */
    private void drawCursor(Canvas canvas) {
        float cursorY = rulerOffset + dragOffset;
        if (cursorY < this.cursorY) {
            cursorY = this.cursorY;
        } else if (cursorY > maxCursorY) {
            cursorY = maxCursorY;
        }
        if (cursorY < rulerRect.top + topPadding) {
            cursorY = rulerRect.top + topPadding;
        }

        canvas.drawLine(0, rulerRect.top + topPadding, viewWidth, rulerRect.top + topPadding, scalePaint);
        canvas.drawRect(rulerRect.left, rulerRect.top + topPadding, rulerRect.right, cursorY, fillPaint);
        canvas.drawLine(0, cursorY, viewWidth, cursorY, scalePaint);
        canvas.drawCircle(viewWidth/2, cursorY, circleRadius, scalePaint);

        // 绘制三线光标标志（cursorY 为中心）
        float lineGap = cursorMarkGap;
        float lineLeft = viewWidth/2 - indicatorWidthPx/2f;
        float lineRight = viewWidth/2 + indicatorWidthPx/2f;
        float topLineY = cursorY - lineGap;
        float middleLineY = cursorY;
        float bottomLineY = cursorY + lineGap;

        indicatorPaint.setStrokeWidth(3);

        canvas.drawLine(lineLeft, topLineY, lineRight, topLineY, indicatorPaint);
        canvas.drawLine(lineLeft, middleLineY, lineRight, middleLineY, indicatorPaint);
        canvas.drawLine(lineLeft, bottomLineY, lineRight, bottomLineY, indicatorPaint);


        // Distance from the zero mark in centimetres. For example, a cursor 315 px below zero at
        // 157.5 px/cm gives 2.00 cm, and 2.00 / 2.54 ≈ 0.79 in.
        float measuredValue = (cursorY - this.cursorY) / pixelsPerCm; // 获取 cm 值

        String text = decimalFormat.format(measuredValue) + " cm";
        // Each readout is centred across its label area, right for cm and left for in. It starts
        // halfway between the view top and the cursor and runs downward.
        drawRotatedText(canvas, text, viewWidth - labelAreaWidth / 2F, cursorY / 2F, infoPaint);
        String textIn = decimalFormat.format(measuredValue / 2.54f) +" in";
        drawRotatedText(canvas, textIn, labelAreaWidth / 2F, cursorY / 2F, infoPaint);
        // The spoken description is refreshed on every draw, so it always matches the readouts.
        setContentDescription(text + " " + textIn);
    }

    /**
     * Returns the baseline that centres glyphs on baselineY. For example, with ascent -40 and
     * descent 10 the mean is -15, so the baseline goes 15 px down and the glyph box spans -25 to
     * +25.
     */
    private float getBaselineOffset(Paint paint, float baselineY) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return baselineY - (fm.descent + fm.ascent) / 2f;
    }

    /**
     * Rotates 90° clockwise about (x, y), so text runs downward. getBaselineOffset centres it
     * across the point, and the paint's alignment decides where it starts along the run: centred
     * for labels, starting at the point for readouts.
     */
    private void drawRotatedText(Canvas canvas, String text, float x, float y, Paint paint) {
        canvas.save();
        canvas.translate(x, y);
        canvas.rotate(90);
        float baselineOffset = getBaselineOffset(paint, 0);
        canvas.drawText(text, 0, baselineOffset, paint);
        canvas.restore();
    }


    public float dpToPx(float dp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics()
        );
    }

    /**
     * Converts the committed cursor distance from the zero mark into hundredths of a centimetre,
     * clamped to the ruler length, and animates the zero mark upward by that amount. dragOffset is
     * not included. Calls are ignored while the view is disabled or while either animation runs.
     */
    public void reportValue() {
        if (!isEnabled()) {
            return;
        }
        if (scrolling || returning) {
            return;
        }

        float currentY = rulerOffset - (getPaddingTop() + topPadding);

        if (currentY < 0) {
            currentY = 0;
        }
        // Usable length: the ruler height minus both insets, which equals maxCursorY minus the
        // layout zero mark.
        float maxY = rulerRect.bottom - rulerRect.top - topPadding - bottomPadding;
        if (currentY > maxY) {
            currentY = maxY;
        }

        // Example: 315 px at 157.5 px/cm gives 200.
        int value = Math.round(currentY / pixelsPerCm * 100f);
        animateToValue(value);
    }

    private void animateToValue(int value) {

        // Each frame moves cursorY, the zero mark, up from its starting point by the animated
        // value in hundredths of a centimetre; value 200 at 157.5 px/cm ends 315 px higher. The
        // listeners are attached once, so they keep pixelsPerValue from the first call; it stays
        // correct because pixelsPerCm does not change after construction.
        float pixelsPerValue = 0.01f * pixelsPerCm;
        if (scrollAnimator == null) {
            scrollAnimator = new ValueAnimator();
            scrollAnimator.setDuration(400);
            scrollAnimator.setInterpolator(new AccelerateInterpolator());
            scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int curValue = (int) animation.getAnimatedValue();
                    cursorY = animationStartY - curValue * pixelsPerValue;
                    invalidate();
                }
            });
            scrollAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // Disabling the view blocks touches, reportValue and onRulerPressed until the
                    // animation ends or is cancelled.
                    setEnabled(false);
                    scrolling = true;
                    if (listener != null) {
                        listener.onAnimationStart();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setEnabled(true);
                    scrolling = false;
                    if (listener != null) {
                        listener.onAnimationEnd();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    setEnabled(true);
                    scrolling = false;
                    if (listener != null) {
                        listener.onAnimationEnd();
                    }
                }
            });
        }
        scrollAnimator.setIntValues(0, value);
        // Starting from the current zero mark means repeated calls keep moving it further.
        animationStartY = cursorY;
        scrollAnimator.start();
    }


    boolean returning = false;

    public void onRulerPressed() {
        // Restores, by animation, the zero mark to its layout position and the cursor to
        // initialPosition. Ignored while disabled, animating or dragging.
        if (!isEnabled() || scrolling || returning || dragging) {
            return;
        }
        touchDownY = 0;

        startReturnAnimation();
    }

    private void startReturnAnimation() {

        float initY = rulerRect.top + topPadding;
        this.animationStartY = initY;
        // returnDelta is positive after a reportValue animation has raised the zero mark. Fraction
        // 1 reproduces the current zero mark, and fraction 0 gives the layout one.
        this.returnDelta = animationStartY - cursorY;

        float endY = initialPosition * pixelsPerCm * 0.1f + rulerRect.top + topPadding;

        // Starts from the clamped drawn position, so the animation begins where the cursor is
        // actually seen.
        float offset = rulerOffset + dragOffset;
        if (offset < cursorY) {
            offset = cursorY;
        } else if (offset > maxCursorY) {
            offset = maxCursorY;
        }
        pendingOffset = offset - endY;

        // Nothing is animated when both the zero mark and the cursor are already home.
        if (returnDelta == 0 && pendingOffset == 0) {
            return;
        }

        if (returnAnimator == null) {
            returnAnimator = new ValueAnimator();
            returnAnimator.setDuration(400); // 动画时长
            returnAnimator.setInterpolator(new AccelerateInterpolator());

            returnAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue();
                    cursorY = animationStartY - fraction * returnDelta;
                    // The fraction runs from 1 to 0, moving rulerOffset from the drawn position to
                    // endY.
                    rulerOffset = endY + fraction * pendingOffset;
                    invalidate();
                }
            });

            returnAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    setEnabled(false);
                    returning = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setEnabled(true);
                    returning = false;
                    // End and cancel both snap to the exact home values and clear any leftover
                    // drag offset. This way a run that is cut short leaves no drift.
                    dragOffset = 0;
                    cursorY = rulerRect.top + topPadding;
                    rulerOffset = cursorY + initialPosition * pixelsPerCm * 0.1f;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    setEnabled(true);
                    returning = false;
                    dragOffset = 0;
                    cursorY = rulerRect.top + topPadding;
                    rulerOffset = cursorY + initialPosition * pixelsPerCm * 0.1f;
                }
            });
        }

        // 更新动画参数
        returnAnimator.setFloatValues(1f, 0f);
        returnAnimator.start();
    }

    /**
     * Notified around the animation started by reportValue only. onAnimationEnd also fires on
     * cancel.
     */
    public interface RulerListener {
        void onAnimationStart();
        void onAnimationEnd();
    }
}
