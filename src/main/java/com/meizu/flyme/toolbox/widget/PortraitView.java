/*
 * Draws a tilt gauge: a dashed grid over the whole view, a ring of 120 ticks around a small circle
 * at (centerX, centerY), shaded wedges and stroked arcs spanning the current angle on both sides
 * of the horizontal, a double-ended pointer turned to the angle, and a label with the degree value
 * that rotates with it. setAngle stores the angle, stretches it toward ±90 beyond 80 degrees,
 * formats its magnitude and invalidates; onDraw reads only those fields and the geometry. centerY
 * is fixed in the constructor from the display height, while centerX, tickSpacing and the arc
 * rects are recomputed on measure and size change.
 */
package com.meizu.flyme.toolbox.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.Nullable;

import com.ruiwei.rv.toolbox.R;

import java.text.DecimalFormat;

public class PortraitView extends View {

    /**
     * The outer rect bounds the shaded wedges. The inner one is 5px smaller on every side and
     * bounds the stroked arcs, so the 10px stroke sits inside the wedge edge.
     */
    private RectF outerArcRect = new RectF();
    private RectF innerArcRect = new RectF();
    /**
     * Read on every draw to pick the pointer and value colour.
     */
    private boolean canChangeColor = true;


    public void setCanChangeColor(boolean canChangeColor){
        this.canChangeColor = canChangeColor;
    }

    /**
     * Must run again whenever centerX changes. radius is fixed, e.g. 415.5px at density 3, which
     * gives an outer square 831px wide.
     */
    private void updateRects() {
        outerArcRect.left = centerX - radius;
        outerArcRect.top = centerY - radius;
        outerArcRect.right = centerX + radius;
        outerArcRect.bottom = centerY + radius;
        innerArcRect.left = outerArcRect.left + 5;
        innerArcRect.top = outerArcRect.top + 5;
        innerArcRect.right = outerArcRect.right - 5;
        innerArcRect.bottom = outerArcRect.bottom - 5;
    }

    private static final DecimalFormat degreeFormat = new DecimalFormat("##0\u00B0");


    public PortraitView(Context context) {
        this(context, null);
    }

    /**
     * Field initializers run after the View super constructor returns, so dpToPx can already read
     * resources here.
     */
    private float radius = dpToPx(138.5f);
    private float centerX;
    private float centerY;

    private float dotRadius = dpToPx(18f);

    private Paint tickPaint = new Paint();
    private Paint dotPaint;
    private Paint pointerPaint;
    private Paint arcPaint;
    private Paint arcStrokePaint;
    private Path pointerPath;
    private Paint labelPaint;
    private Paint valuePaint;
    private String label;
    /**
     * Shows "0°" until the first setAngle.
     */
    private String angleText = degreeFormat.format(0);
    /**
     * Set on the first setAngle call and never advanced.
     */
    private double lastUpdateTime;
    /**
     * Degrees, positive clockwise on screen; after any update it lies within -90..90.
     */
    private float angle;

    public float dpToPx(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    public void setAngle(float angle) {
        if (lastUpdateTime == 0) {
            lastUpdateTime = System.currentTimeMillis();
        }
        double elapsedTimeInSeconds = (System.currentTimeMillis() - lastUpdateTime) / 1000d;
        if (elapsedTimeInSeconds > 0) {
            // Dividing by 180 and multiplying by 180 leaves the input unchanged up to float
            // rounding.
            this.angle = (float) (angle / Math.abs(180) * 180);
            // beyond 80 degrees the angle is pushed further toward the 90 degree limit
            if (this.angle > 0) {
                if (this.angle > 80) {
                    // The boost grows from 0 at 80 to 1 at 89, so 85 becomes 85 + (1 - 4/9) ≈
                    // 85.56 and 89 becomes 90; the min caps anything pushed past 90.
                    this.angle += (1f - (89 - this.angle) / 9f) * 1f;

                    this.angle = Math.min(90, this.angle);
                }
            } else {
                if (this.angle < -80) {
                    // Mirrors the positive case, so -85 becomes about -85.56, capped at -90.
                    this.angle -= (1f - (89 + this.angle) / 9f) * 1f;

                    this.angle = Math.max(-90, this.angle);
                }
            }
        }

        // This runs even when the update was skipped, re-formatting the previous angle; the
        // pattern rounds, so 85.56 shows as "86°".
        this.angleText = degreeFormat.format(Math.abs(this.angle));
        invalidate();
    }

    private void drawCenterDot(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, dotRadius, dotPaint);
    }

    private void drawTicks(Canvas canvas) {
        canvas.save();
        canvas.translate(centerX, centerY);
        // 120 ticks 3 degrees apart cover the full circle. Every tenth tick, one per 30 degrees,
        // is 60px long and the rest 30px, each drawn inward from radius.
        for (int i = 0; i < 120; i++) {
            canvas.save();
            canvas.rotate(i * 3, 0, 0);
            float lineLength = i % 10 == 0 ? 60f : 30f;
            canvas.drawLine(radius - lineLength, 0, radius, 0, tickPaint);
            canvas.restore();
        }
        canvas.restore();
    }

    private Paint dashPaint;
    private Path gridPath;
    private float tickSpacing;

    private void drawGrid(Canvas canvas) {
        int h = getHeight();
        int w = getWidth();

        // Index 0 is skipped, so no line runs along the left or top edge.
        int startOffset = 1;

        // Five vertical lines at one to five sixths of the width, e.g. 180 through 900 for a
        // 1080px view.
        for (int col = startOffset; col < 6; col++) {
            float x = tickSpacing * col;

            gridPath.reset();
            gridPath.moveTo(x, 0);
            gridPath.lineTo(x, h);

            canvas.drawPath(gridPath, dashPaint);
        }

        // Horizontal lines repeat at the same spacing down the height; a height of 2000 with
        // spacing 180 gives 11 lines, at 180 through 1980.
        int rowCount = (int) (h / tickSpacing);
        for (int row = startOffset; row <= rowCount; row++) {
            float y = tickSpacing * row;

            gridPath.reset();
            gridPath.moveTo(0, y);
            gridPath.lineTo(w, y);

            canvas.drawPath(gridPath, dashPaint);
        }
    }

    public PortraitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PortraitView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tickPaint.setColor(Color.WHITE);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(3f);
        tickPaint.setAntiAlias(true);
        dotPaint = new Paint();
        dotPaint.setColor(0x80FFFFFF);
        dotPaint.setStyle(Paint.Style.STROKE);
        dotPaint.setStrokeWidth(4f);
        dotPaint.setAntiAlias(true);
        pointerPaint = new Paint();
        pointerPaint.setColor(0xFF1F7FFB);
        pointerPaint.setStyle(Paint.Style.FILL);
        pointerPaint.setAntiAlias(true);
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.FILL);
        arcStrokePaint = new Paint();
        arcStrokePaint.setColor(0xFF1F7FFB);
        arcStrokePaint.setAntiAlias(true);
        arcStrokePaint.setStyle(Paint.Style.STROKE);
        arcStrokePaint.setStrokeWidth(10f);
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(spToPx(12));
        labelPaint.setStyle(Paint.Style.FILL);
        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setColor(0xFF1F7FFB);
        valuePaint.setTextSize(spToPx(36));
        label = getResources().getString(R.string.roll_text);
        // Taken from the whole display height, e.g. 1170 on a 2400px screen.
        centerY = getResources().getDisplayMetrics().heightPixels * 0.4875F;
        pointerPath = new Path();
        // A thin rhombus, 20px tall at the centre, with tips at ±radius on the x axis; it spans
        // the tick circle and looks the same after a half turn.
        pointerPath.moveTo(0, 10);
        pointerPath.lineTo(radius, 0);
        pointerPath.lineTo(0, -10);
        pointerPath.lineTo(-radius, 0);
        pointerPath.close();
        dashPaint = new Paint();
        dashPaint.setColor(0xB2979797);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(2f);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{13f, 13f, 13f, 13f}, 0f));
        gridPath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGrid(canvas);
        drawTicks(canvas);
        drawCenterDot(canvas);
        drawArcs(canvas);
        // An upright hold (canChangeColor) shows the pointer and the readout in the ticks' white.
        pointerPaint.setColor(canChangeColor ? Color.WHITE : 0xFF1F7FFB);
        // The value text always takes the pointer's colour.
        valuePaint.setColor(pointerPaint.getColor());
        drawPointer(canvas);
        // Halving and doubling cancel, so this equals the label paint's -ascent; the value
        // baseline is raised by that plus 14dp above the label baseline.
        float labelTextBaselineOffset = (labelPaint.descent() - labelPaint.ascent()) / 2 * 2 - labelPaint.descent();
        float labelWidth = labelPaint.measureText(label);

        float valueTextWidth = valuePaint.measureText(this.angleText);
        float valueTextBaselineOffset = (valuePaint.descent() - valuePaint.ascent()) / 2 * 2 - valuePaint.descent();

        valueTextBaselineOffset += dpToPx(14);

        canvas.save();
        // The pivot is centred horizontally, about halfway up the value text, so label and value
        // turn together by the pointer's angle.
        canvas.rotate(angle, getWidth() / 2, getHeight() - dpToPx(71) - valueTextBaselineOffset / 2);
        canvas.drawText(label, getWidth() / 2 - labelWidth / 2, getHeight() - dpToPx(71), labelPaint);
        canvas.drawText(angleText, getWidth() / 2 - valueTextWidth / 2, getHeight() - dpToPx(71 + 14) - labelTextBaselineOffset, valuePaint);
        canvas.restore();
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER) {
            // Rebuilt only on hover-enter, from the hanging-mode string, a comma, the label and
            // the current value.
            setContentDescription(getResources().getString(R.string.level_hanging_mode) + "," + label + angleText);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getWidth() reflects the last layout and is 0 before the first one, so the first real
        // values come from onSizeChanged.
        centerX = getWidth() / 2;

        // Integer division happens before widening, so a 1085px width gives 180.
        tickSpacing = getWidth() / 6;

        updateRects();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = getWidth() / 2;
        tickSpacing = getWidth() / 6;
        updateRects();
    }

    private void drawArcs(Canvas canvas) {
        arcPaint.setColor(0x601F1FFB);
        // At exactly zero nothing is drawn.
        if (Math.abs(angle) > 0) {
            // Canvas angles run clockwise from 3 o'clock. A positive angle fills the sectors from
            // 0 and from 180 through the angle, the ones the pointer's two ends swept; wedges
            // include the centre and strokes draw only the arc.
            if (angle > 0) {
                canvas.drawArc(outerArcRect, 0f, angle, true, arcPaint);
                canvas.drawArc(outerArcRect, 180f, angle, true, arcPaint);
                canvas.drawArc(innerArcRect, 0f, angle, false, arcStrokePaint);
                canvas.drawArc(innerArcRect, 180f, angle, false, arcStrokePaint);
            } else {
                // For a negative angle the sectors end at the horizontal, so -30 fills 150..180
                // and 330..360.
                canvas.drawArc(outerArcRect, 180 - Math.abs(angle), Math.abs(angle), true, arcPaint);
                canvas.drawArc(outerArcRect, 360 - Math.abs(angle), Math.abs(angle), true, arcPaint);
                canvas.drawArc(innerArcRect, 180 - Math.abs(angle), Math.abs(angle), false, arcStrokePaint);
                canvas.drawArc(innerArcRect, 360 - Math.abs(angle), Math.abs(angle), false, arcStrokePaint);
            }
        }
    }

    private void drawPointer(Canvas canvas) {
        if (Math.abs(angle) >= 0) {
            canvas.save();
            canvas.translate(centerX, centerY);
            if (angle > 0) {
                canvas.save();
                canvas.rotate(angle);
                canvas.drawPath(pointerPath, pointerPaint);
                canvas.restore();
            } else {
                canvas.save();
                // For negative angles 180 - |angle| equals 180 + angle. Because the pointer looks
                // the same after a half turn, this draws it exactly as rotating by angle would.
                canvas.rotate(180 - Math.abs(angle));
                canvas.drawPath(pointerPath, pointerPaint);
                canvas.restore();
            }
            canvas.restore();
        }
    }
}
