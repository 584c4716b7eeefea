/*
 * Draws a half-circle protractor with its centre on the left edge and two draggable needles, and
 * reports the gap between them. Each needle's angle is measured clockwise from straight up. Sizes
 * come from styled attributes in the constructor and the paints are built from them; recalculate()
 * derives radius, needle length and centre from the view height on measure and on resize. onDraw
 * moves the origin to the centre, draws the dial, the centre ring and the needles, then passes the
 * angle spread to the listener. onTouchEvent picks a knob on down, rewrites that needle's angle on
 * each move, and clears the drag on up, cancel or focus loss.
 */
package com.meizu.flyme.toolbox.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.meizu.flyme.toolbox.StyleableAttrs;
import com.meizu.flyme.toolbox.util.AnalyticsTracker;

public class AngleRulerView extends View {
    /**
     * 角度拖拽进行监听接口，返回当前角度值
     */
    public interface OnAngleChangedListener {
        void onAngleChanged(float angle);
    }

    private Context appContext;
    private int viewHeight;
    /**
     * Point straight above mainCenter; angleOf measures touches against the direction to it, so a
     * needle pointing up reads 0 and one pointing right reads 90.
     */
    private Point startRefPoint = new Point();
    private OnAngleChangedListener angleChangedListener;
    private RectF arcBounds;
    /**
     * Dial centre in view coordinates; onDraw translates the canvas here, so all drawing methods
     * work relative to it.
     */
    private Point mainCenter = new Point();
    private Point mainTouchPoint = new Point();
    private int knobRadius;
    /**
     * Tick count; with angleRange 180 this gives one tick per degree, 0 through 180 inclusive.
     */
    private int pointCount = 181;
    private int dialRadius;
    /**
     * Distance from the centre to each knob; recalculate() replaces it with three fifths of
     * dialRadius.
     */
    private int needleLength = 50 >> 1;
    private int mainTextSize;
    /**
     * Larger of mainDotRadius and knobRadius; serves as the centre's x offset from the left edge
     * and as the x limit left of which moves are ignored.
     */
    private int touchThreshold;
    private int angleRange = 180;
    private int touchSlop = 20;
    private int rulerTextColor;
    private int dialMargin = 60;
    /**
     * Needle angles in degrees clockwise from straight up, as returned by angleBetween (0 to 180);
     * the defaults give a 90 degree spread.
     */
    private float startAngle = 45.0f;
    private float endAngle = 135.0f;
    private Paint mainTextPaint;
    private Paint tickPaint;
    private Paint needlePaint;
    private Paint mainPaint;
    private Paint highlightPaint;
    private int degreeTextColor;
    private Paint markerPaint;
    private int tickColor;
    private Paint fillPaint;
    private Paint clearPaint;
    private int primaryColor;
    private int degreeTextSize;
    private int mainDotRadius;
    /**
     * Pointer id driving the current drag and which needle it moves (0 start, 1 end); -1 in both
     * means no drag.
     */
    private int activePointerId = -1;
    private int activeHandle = -1;
    private Point activeDownPoint = new Point();

    public AngleRulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read before setupContext so the paints pick up the styled colours and
        // sizes.
        initializeAttributes(context, attrs, defStyleAttr);
        setupContext(context);
    }

    public AngleRulerView(Context context) {
        this(context, null);
        setupContext(context);
    }

    public AngleRulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setupContext(context);
    }

    private void setupContext(Context context) {
        appContext = context;
        initializePaint();
    }

    /**
     * 初始化View需要使用的各个Paint
     */
    private void initializePaint() {
        mainTextPaint = new Paint();
        mainTextPaint.setAntiAlias(true);
        mainTextPaint.setStyle(Paint.Style.FILL);
        mainTextPaint.setTextAlign(Paint.Align.LEFT);
        mainTextPaint.setDither(true);
        mainTextPaint.setColor(rulerTextColor);
        mainTextPaint.setTextSize(mainTextSize);

        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);
        tickPaint.setStrokeWidth(3);
        tickPaint.setStyle(Paint.Style.FILL);
        tickPaint.setDither(true);
        tickPaint.setColor(tickColor);

        markerPaint = new Paint();
        markerPaint.setAntiAlias(true);
        markerPaint.setStyle(Paint.Style.FILL);
        markerPaint.setTextAlign(Paint.Align.LEFT);
        markerPaint.setColor(degreeTextColor);
        markerPaint.setTextSize(degreeTextSize);

        mainPaint = new Paint();
        mainPaint.setAntiAlias(true);
        mainPaint.setStyle(Paint.Style.FILL);
        mainPaint.setDither(true);
        mainPaint.setColor(primaryColor);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setDither(true);
        fillPaint.setColor(primaryColor);

        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setDither(true);
        highlightPaint.setColor(primaryColor);
        highlightPaint.setAlpha(53);

        needlePaint = new Paint();
        needlePaint.setAntiAlias(true);
        needlePaint.setStyle(Paint.Style.STROKE);
        needlePaint.setStrokeCap(Paint.Cap.ROUND);
        needlePaint.setStrokeWidth(dpToPx(1, getContext()));
        needlePaint.setDither(true);
        needlePaint.setColor(primaryColor);

        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setDither(true);
        clearPaint.setColor(Color.WHITE);

        arcBounds = new RectF();
    }

    /**
     * 根据控件高度计算刻度尺半径、指针长度、中心点和扇形区域
     */
    private void recalculate() {
        int viewWidth = getWidth();
        viewHeight = getHeight();
        // Example: height 800 with dialMargin 0 gives dialRadius 400 and needleLength 240.
        dialRadius = viewHeight / 2 - dialMargin;
        needleLength = dialRadius * 3 / 5;
        // The centre is shifted right by touchThreshold so the centre dot and knobs stay inside
        // the left edge.
        mainCenter.set(touchThreshold, viewHeight / 2);
        startRefPoint.set(touchThreshold, -viewHeight / 2);
        // Wedge bounds are a square of half-side viewHeight around the translated origin, so the
        // highlighted sector reaches past the dial.
        int size = -viewHeight;
        arcBounds.set(size, size, viewHeight, viewHeight);
        touchSlop = dipToPx(getContext(), 20.0f);
    }

    private void drawKnob(Canvas canvas) {
        float origin = tickPaint.getStrokeWidth();
        int oldColor = tickPaint.getColor();
        canvas.drawCircle(0, -needleLength, knobRadius, fillPaint);
        tickPaint.setStrokeWidth(3.0f);
        tickPaint.setColor(0xFF1F1FFB);
        int y = -needleLength;
        canvas.drawLine(-12.0f, y + 13.5f, -12.0f, y - 13.5f, tickPaint);
        canvas.drawLine(0, y + 13.5f, 0, y - 13.5f, tickPaint);
        canvas.drawLine(12.0f, y + 13.5f, 12.0f, y - 13.5f, tickPaint);
        tickPaint.setStrokeWidth(origin);
        tickPaint.setColor(oldColor);
    }

    private void drawDial(Canvas canvas) {
        drawTicks(canvas);
    }

    /**
     * 绘制半圆刻度尺，每10格标注一个刻度数值
     */

    private void drawTicks(Canvas canvas) {
        canvas.save();
        int size = -dialRadius;
        canvas.drawCircle(0, 0, size, tickPaint);

        // Degrees between neighbouring ticks; with the defaults (180 / 180) each tick is one
        // degree.
        float sweep = angleRange / ((pointCount - 1) * 1.0f);
        int majorTickLength = 50;

        tickPaint.setStrokeWidth(2.0f);
        for (int i = 0; i < pointCount; i++) {
            canvas.save();
            // Each tick is a vertical line from the top of the dial inward, rotated clockwise
            // about the centre; the restore after each tick keeps the rotations from piling up.
            canvas.rotate(i * sweep, 0, 0);
            // Every fifth tick is long and every tenth also gets a label; the label is the tick
            // index, which equals the degree only while sweep is 1.
            if (i % 5 == 0) {
                if (i % 10 == 0) {
                    canvas.drawLine(0, size, 0, size + majorTickLength, tickPaint);
                    String degreeLabel = String.valueOf(i);
                    Paint.FontMetricsInt labelMetrics = markerPaint.getFontMetricsInt();
                    int verticalOffset = size + majorTickLength + 20;
                    // Baseline sits 20px below the long tick's inner end plus half the font
                    // height, and the x offset centres the text on the tick.
                    int baseline = verticalOffset + (labelMetrics.bottom - labelMetrics.top) / 2;
                    canvas.drawText(degreeLabel, -measureTextWidth(markerPaint, degreeLabel) / 2, baseline, markerPaint);
                } else {
                    canvas.drawLine(0, size, 0, size + majorTickLength, tickPaint);
                }
            } else {
                int minorTickLength = 35;
                canvas.drawLine(0, size, 0, size + minorTickLength, tickPaint);
            }
            canvas.restore();
        }
        canvas.restore();
    }

    /**
     * 依次绘制部件:
     * 1。刻度尺
     * 2。中心圆点及其外圈刻度
     * 3。扇形区域和两根角度指针
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.translate(mainCenter.x, mainCenter.y);
        drawDial(canvas);
        drawOuterTicks(canvas);
        drawHandles(canvas);
    }

    private void drawHandles(Canvas canvas) {
        // drawArc counts from 3 o'clock while the needles rotate from 12 o'clock, hence the -90.
        // Example: angles 45 and 135 give a wedge starting at -45 and sweeping 90.
        float startSweep = Math.min(startAngle, endAngle);
        float angle = Math.abs(startAngle - endAngle);
        canvas.drawArc(arcBounds, startSweep + -90.0f, angle, true, highlightPaint);

        canvas.save();
        canvas.rotate(startAngle, 0, 0);
        canvas.drawLine(0, 0, 0, -viewHeight, needlePaint);
        drawKnob(canvas);
        canvas.restore();

        canvas.save();
        canvas.rotate(endAngle, 0, 0);
        canvas.drawLine(0, 0, 0, -viewHeight, needlePaint);
        drawKnob(canvas);
        canvas.restore();

        // The listener is called on every draw, not only after a change, with the absolute spread
        // between the needles.
        if (angleChangedListener != null) {
            angleChangedListener.onAngleChanged(Math.abs(startAngle - endAngle));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMeasure = measureDimension(widthMeasureSpec);
        int heightMeasure = measureDimension(heightMeasureSpec);
        setMeasuredDimension(widthMeasure, heightMeasure);
        // getWidth and getHeight still report the last layout here; onSizeChanged runs recalculate
        // again once the new size is applied.
        recalculate();
    }

    /**
     * Only EXACTLY returns the offered size; any other mode yields 200dp whatever the offered
     * size.
     */
    private int measureDimension(int widthMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY: // 这种情况对应精确值
                return widthSize;
            default:
                // AT_MOST和UNSPECIFIED情况对应wrap_content
                return dpToPx(200, appContext);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        recalculate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        mainTouchPoint.set(touchX, touchY);

        int action = event.getActionMasked();
        int pointerId = event.getPointerId(event.getActionIndex());
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Only moves from the pointer that grabbed a knob update a needle; moves left of
                // touchThreshold are consumed without change.
                if (activePointerId == pointerId) {
                    if (isInsideCenter(mainTouchPoint)) {
                        return true;
                    }
                    if (activeHandle == 0) {
                        // The needle takes the unsigned angle of the finger, so touches on either
                        // side of the vertical through the centre give the same value.
                        startAngle = angleOf(mainTouchPoint);
                        invalidate();
                    } else if (activeHandle == 1) {
                        endAngle = angleOf(mainTouchPoint);
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // A second down during a drag is consumed without starting anything. A touch that
                // misses both knobs returns false, declining the gesture so its later events are
                // not delivered here.
                if (activePointerId == -1) {
                    activePointerId = pointerId;
                    int handle = hitTestHandle(mainTouchPoint);
                    if (handle == -1) {
                        activePointerId = -1;
                        return false;
                    }
                    activeHandle = handle;
                    activeDownPoint.set(touchX, touchY);
                    AnalyticsTracker.getInstance(getContext()).onEvent("protractor_cursor_slide", "page_protractor", null);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The last finger up ends the gesture, also when it is not the one that drove the
                // needle.
                if (activePointerId != pointerId) {
                    resetTouch();
                    break;
                }
                // The handle is read before resetTouch clears it, so the up is consumed only when
                // it ended a real drag.
                int lastHandle = activeHandle;
                resetTouch();
                if (lastHandle != -1) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (activePointerId == pointerId) {
                    resetTouch();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Losing window focus drops any drag so a later move cannot continue it.
        if (!hasWindowFocus) {
            resetTouch();
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    private void resetTouch() {
        activePointerId = -1;
        activeHandle = -1;
        activeDownPoint.set(0, 0);
        mainTouchPoint.set(0, 0);
    }

    /**
     * Checks x only, so any touch left of the centre column counts, at any height.
     */
    private boolean isInsideCenter(Point point) {
        return point.x < touchThreshold;
    }

    /**
     * The listener is called at once with the current spread so it starts in sync, also when the
     * same listener is set again.
     */
    public void setOnAngleChangedListener(OnAngleChangedListener listener) {
        if (this.angleChangedListener != listener) {
            this.angleChangedListener = listener;
        }
        if (listener != null) {
            listener.onAngleChanged(Math.abs(startAngle - endAngle));
        }
    }

    private int dipToPx(Context context, float dip) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to nearest, unlike dpToPx which truncates; 20dp at density 2.75 gives 55.
        return (int) (dip * scale + 0.5f);
    }

    private float measureTextWidth(Paint paint, String str) {
        float width = 0;
        if (!TextUtils.isEmpty(str)) {
            width = paint.measureText(str);
        }
        return width;
    }

    private void initializeAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Attribute slots are read by index; the defaults are raw pixels, not dp.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.AngleRulerView, defStyleAttr, 0);
        tickColor = typedArray.getColor(4, Color.WHITE);
        degreeTextColor = typedArray.getColor(5, 0xFFFF4081);
        degreeTextSize = typedArray.getDimensionPixelSize(6, 48);
        mainTextSize = typedArray.getDimensionPixelSize(8, 60);
        rulerTextColor = typedArray.getColor(7, Color.WHITE);
        primaryColor = typedArray.getColor(3, 0x97FF0000);
        mainDotRadius = typedArray.getDimensionPixelSize(0, 80);
        knobRadius = typedArray.getDimensionPixelSize(1, 30);
        touchThreshold = Math.max(mainDotRadius, knobRadius);
        dialMargin = typedArray.getDimensionPixelSize(2, 0);
        typedArray.recycle();
    }

    public static int dpToPx(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    private void drawCenterCircle(Canvas canvas) {
        canvas.drawCircle(0, 0, mainDotRadius, mainPaint);
    }

    /**
     * Draws 80 radial marks 4.5 degrees apart, each 10px long and ending at 44dp; the rotations
     * add up inside one save and are undone by the restore. The centre dot is drawn afterwards so
     * it covers them.
     */
    private void drawOuterTicks(Canvas canvas) {
        canvas.save();
        tickPaint.setStrokeWidth(2.0f);
        float ringRadius = dpToPx(44, getContext());
        int tickCount = 80;
        float tickAngle = 360.0f / tickCount;
        for (int i = 0; i < tickCount; i++) {
            canvas.rotate(tickAngle);
            canvas.drawLine(ringRadius - 10.0f, 0, ringRadius, 0, tickPaint);
        }
        canvas.restore();
        drawCenterCircle(canvas);
    }

    /**
     * Returns 0 for the start needle, 1 for the end needle, -1 for none. Touches with x below
     * mainDotRadius minus knobRadius and touchSlop are rejected at once; if both knobs are hit,
     * the start needle wins because it is tested first.
     */
    private int hitTestHandle(Point touch) {
        if (touch.x < mainDotRadius - (knobRadius + touchSlop)) {
            return -1;
        }
        if (isTouchingHandle(touch, startAngle)) {
            return 0;
        }
        if (isTouchingHandle(touch, endAngle)) {
            return 1;
        }
        return -1;
    }

    private boolean isTouchingHandle(Point touch, float angle) {
        // Subtracting 90 turns the clockwise-from-up angle into the screen angle from the +x axis.
        // Example: 90 gives 0 radians, putting the knob needleLength right of mainCenter; 0 gives
        // the point straight above.
        double radians = Math.PI * (angle - 90) / 180.0;
        int posX = mainCenter.x + (int) (needleLength * Math.cos(radians));
        int posY = mainCenter.y + (int) (needleLength * Math.sin(radians));
        // The hit area is a diamond: the sum of the absolute x and y offsets must be below
        // knobRadius plus touchSlop.
        return Math.sqrt((posX - touch.x) * (posX - touch.x)) +
                Math.sqrt((posY - touch.y) * (posY - touch.y)) < knobRadius + touchSlop;
    }

    private float angleOf(Point point) {
        return angleBetween(point, startRefPoint);
    }

    /**
     * Returns the unsigned angle, 0 to 180 degrees, between the centre-to-point and
     * centre-to-reference vectors, as the acos of their dot product over the product of their
     * lengths. Example: a point 100px right of centre against the upward reference gives dot 0, so
     * 90.
     */
    private float angleBetween(Point point, Point reference) {
        int ax = point.x - mainCenter.x;
        int ay = point.y - mainCenter.y;
        int bx = reference.x - mainCenter.x;
        int by = reference.y - mainCenter.y;
        float magA = (float) Math.sqrt(ax * ax + ay * ay);
        float magB = (float) Math.sqrt(bx * bx + by * by);
        float product = magA * magB;

        // A point exactly at the centre has no direction; -1 is returned and becomes the needle
        // angle.
        if (product == 0) {
            return -1;
        }

        float degrees = (float) (Math.acos((ax * bx + ay * by) / product) * 180 / Math.PI);
        // Rounding can push the cosine just outside -1..1, making acos NaN; 0 is returned then.
        if (Float.isNaN(degrees)) {
            return 0;
        }

        return degrees;
    }
}
