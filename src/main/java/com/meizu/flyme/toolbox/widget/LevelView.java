/*
 * Draws a bubble level. A fixed ring and crosshair sit at (centerX, centerY), a filled bubble of
 * the same radius is shifted by the tilt and carries dashed guide lines, and two value-over-label
 * text pairs sit near the bottom edge. setAngles turns roll and pitch into the bubble offsets and
 * the degree strings, then invalidates, and onDraw only reads those fields. onMeasure must run
 * before anything is drawn, since it sets centerX, builds the dash effect and creates both text
 * paints. centerY is fixed once in the constructor from the display height, not from the view's
 * own height.
 */
package com.meizu.flyme.toolbox.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.Nullable;

import com.ruiwei.rv.toolbox.R;

import java.text.DecimalFormat;

public class LevelView extends View {

    /**
     * Bubble displacement in pixels from the ring centre, set by setAngles; its length never
     * exceeds maxOffset.
     */
    private float offsetX;
    private float offsetY;
    private int maxOffset;
    private Paint ringPaint;
    /**
     * Radius of both the ring and the bubble.
     */
    private int bubbleRadius;
    private Path circlePath;
    private Path bubblePath;
    private Paint fillPaint;
    private Path linePath;
    private Paint guideLinePaint;
    private DashPathEffect dashEffect;
    private Paint crosshairPaint;
    private String pitchText;
    private String rollText;
    private Paint smallTextPaint;
    private Paint bigTextPaint;
    /**
     * Scales how far right of centre the right-hand text pair sits; 1 puts it at three quarters of
     * the width.
     */
    private float rollFactor = 1;
    private int centerX;
    private int centerY;
    private boolean hasData = false;
    /**
     * Set by the first setAngles call and never advanced afterwards.
     */
    private double lastUpdateTime;
    private String rightValueText = "";
    private String leftValueText = "";
    /**
     * Rounds to a whole number and appends a degree sign, keeping a leading minus, so -3 becomes
     * "-3°".
     */
    private static final DecimalFormat degreeFormat = new DecimalFormat("##0\u00B0");

    /**
     * Written by setAngles; true only when both displayed values round to zero degrees.
     */
    public boolean isLevel = false;

    public LevelView(Context context) {
        this(context, null);
    }

    /**
     * Creates the paints and paths that every onDraw resets and refills; the text paints are made
     * later, in initLabels.
     */
    private void initPaints(Context context, @Nullable AttributeSet attrs) {
        ringPaint = new Paint();
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(6f);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);

        crosshairPaint = new Paint();
        crosshairPaint.setColor(Color.WHITE);
        crosshairPaint.setStyle(Paint.Style.STROKE);
        crosshairPaint.setStrokeWidth(4f);

        guideLinePaint = new Paint();
        guideLinePaint.setColor(0x9AFFFFFF);
        guideLinePaint.setStyle(Paint.Style.STROKE);
        guideLinePaint.setStrokeWidth(2f);

        circlePath = new Path();
        bubblePath = new Path();
        linePath = new Path();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Sizes scale with density; at density 3 the offset limit is 273px and the radius 300px.
        maxOffset = (int) (91 * dm.density);
        bubbleRadius = (int) (dm.density * 100);

        // The ring centre sits at 48.75% of the full display height, e.g. 1170px on a 2400px
        // screen, wherever the view is laid out.
        centerY = (int) (dm.heightPixels * 0.4875F);

    }

    public float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    int ringColor = 0xFF969696;

    @Override
    protected void onDraw(Canvas canvas) {
        // centerX stays 0 until onMeasure runs with a non-zero width, and the text paints do not
        // exist before that call either.
        if (centerX <= 0) {
            return;
        }
        // 绘制外圈：
        circlePath.reset();
        circlePath.addCircle(centerX, centerY, bubbleRadius, Path.Direction.CW);
        ringPaint.setColor(ringColor);
        canvas.drawPath(circlePath, ringPaint);

        // 绘制气泡：
        bubblePath.reset();
        // Uses the ring's radius, so at zero offset the bubble covers the ring exactly.
        bubblePath.addCircle(centerX + offsetX, centerY + offsetY, bubbleRadius, Path.Direction.CW);
        fillPaint.setColor(0xFF1F7FFB);
        canvas.drawPath(bubblePath, fillPaint);

        // 绘制气泡中的虚线：

        linePath.reset();
        guideLinePaint.setPathEffect(dashEffect);
        // Horizontal and then vertical dashed diameters of the bubble, drawn from its shifted
        // centre so they move with it.
        linePath.moveTo(centerX + offsetX - bubbleRadius, centerY + offsetY);
        linePath.lineTo(centerX + offsetX + bubbleRadius, centerY + offsetY);
        canvas.drawPath(linePath, guideLinePaint);

        linePath.reset();
        linePath.moveTo(centerX + offsetX, centerY + offsetY - bubbleRadius);
        linePath.lineTo(centerX + offsetX, centerY + offsetY + bubbleRadius);
        canvas.drawPath(linePath, guideLinePaint);

        // 绘制水平：
        crosshairPaint.setPathEffect(null);
        linePath.reset();
        // Fixed 120px crosshair at the ring centre, drawn solid on top of the bubble.
        linePath.moveTo(centerX - 60, centerY);
        linePath.lineTo(centerX + 60, centerY);
        canvas.drawPath(linePath, crosshairPaint);

        // 绘制垂直：
        crosshairPaint.setPathEffect(null);
        linePath.reset();
        linePath.moveTo(centerX, centerY - 60);
        linePath.lineTo(centerX, centerY + 60);
        canvas.drawPath(linePath, crosshairPaint);

        // Halving and doubling cancel, so this equals the small paint's -ascent; it lifts the big
        // value text clear of the label below it.
        float smallTextBaselineOffset = (smallTextPaint.descent() - smallTextPaint.ascent()) / 2 * 2 - smallTextPaint.descent();
        float rollTextWidth = smallTextPaint.measureText(rollText);
        float pitchTextWidth = smallTextPaint.measureText(pitchText);
        float rollValueTextWidth = bigTextPaint.measureText(rightValueText);
        float pitchValueTextWidth = bigTextPaint.measureText(leftValueText);

        // The left pair is centred on centerX / 2 in integer division, e.g. 270 in a 1080px-wide
        // view. Labels sit on a baseline 71dp above the bottom, and values sit 14dp plus the label
        // ascent higher.
        canvas.drawText(leftValueText, centerX / 2 - pitchValueTextWidth / 2, getHeight() - dpToPx(71 + 14) - smallTextBaselineOffset, bigTextPaint);
        canvas.drawText(pitchText, centerX / 2 - pitchTextWidth / 2, getHeight() - dpToPx(71), smallTextPaint);
        // The right pair is centred on centerX + centerX / 2 * rollFactor, truncated to an int;
        // for a centre of 540 and a factor of 0.5 that is 540 + 135 = 675.
        canvas.drawText(rightValueText, (centerX + (int) (centerX / 2 * rollFactor)) - rollValueTextWidth / 2, getHeight() - dpToPx(71 + 14) - smallTextBaselineOffset, bigTextPaint);
        canvas.drawText(rollText, (centerX + (int) (centerX / 2 * rollFactor)) - rollTextWidth / 2, getHeight() - dpToPx(71), smallTextPaint);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // The description is rebuilt only on hover-enter, as label, value, comma, label, value.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER) {
            setContentDescription(pitchText + leftValueText + "," + rollText + rightValueText);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Half the width spec size becomes the horizontal centre that all drawing uses.
        centerX = MeasureSpec.getSize(widthMeasureSpec) / 2;

        // Dash length is 6/73 of the bubble diameter and the gap two thirds of that; with a 300px
        // radius that is about 24.7px on and 16.4px off.
        float dashLength = bubbleRadius * 2f * 3f / 73f;
        float dashGap = dashLength * 2 / 3;
        dashEffect = new DashPathEffect(new float[]{dashLength, dashGap, dashLength, dashGap}, 0f);

        // Runs on every measure pass, so the label strings and text paints are recreated each
        // time.
        initLabels();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            hasData = false;
        }
    }

    public void setRollTranslationX(float factor) {
        rollFactor = factor;
    }

    public LevelView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public LevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context, attrs);
    }

    public void setAngles(float roll, float pitch) {
        // Only the first call sets this, so elapsed time is always counted from the first update.
        if (lastUpdateTime == 0) {
            lastUpdateTime = System.currentTimeMillis();
        }
        double elapsedTimeInSeconds = (System.currentTimeMillis() - lastUpdateTime) / 1000d;
        // The first call normally falls in the same millisecond, which leaves offsets and text
        // unchanged; it still invalidates below.
        if (elapsedTimeInSeconds > 0) {
            // Magnitudes of 90 or more are reflected back about ±90, so 120 becomes 60 and -150
            // becomes -30.
            if (Math.abs(roll) >= 90) {
                if (roll > 0) {
                    roll = 180 - roll;
                } else {
                    roll = -180 - roll;
                }
            }

            if (Math.abs(pitch) >= 90) {
                if (pitch > 0) {
                    pitch = 180 - pitch;
                } else {
                    pitch = -180 - pitch;
                }
            }
            // Each angle becomes a fraction of 90, and a pair outside the unit circle is scaled
            // back onto it. For example roll = pitch = 90 gives x = y ≈ 0.707, so the bubble stops
            // on a circle of radius maxOffset.
            double x = roll / Math.abs(90);
            double y = pitch / Math.abs(90);
            double hypot = Math.sqrt(x * x + y * y);
            if (hypot > 1) {
                x = x / hypot;
                y = y / hypot;
            }

            // the first angle moves the bubble vertically, the second horizontally
            offsetY = (float) (maxOffset * x);
            offsetX = (float) (maxOffset * y);

            // Math.round on a float yields an int, so -0.4 shows as "0°".
            rightValueText = degreeFormat.format(Math.round(pitch));
            leftValueText = degreeFormat.format(Math.round(roll));


            isLevel = rightValueText.equals("0\u00B0") && leftValueText.equals("0\u00B0");
        }
        // The view is redrawn on every call, including calls whose values were skipped.
        if (!hasData) hasData = true;
        invalidate();
    }

    private void initLabels() {
        rollText = getResources().getString(R.string.roll_text);
        pitchText = getResources().getString(R.string.pitch_text);
        bigTextPaint = new Paint();
        bigTextPaint.setTextSize(spToPx(36));
        bigTextPaint.setColor(0xFF1F7FFB);
        bigTextPaint.setAntiAlias(true);
        smallTextPaint = new Paint();
        smallTextPaint.setAntiAlias(true);
        smallTextPaint.setColor(Color.WHITE);
        smallTextPaint.setTextSize(spToPx(12));
        smallTextPaint.setStyle(Paint.Style.FILL);
    }

    public float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
