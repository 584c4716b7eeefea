/*
 * Draws a compass face: a fixed ring, a dial of ticks and four direction labels turned against the
 * current heading, a fixed north marker at the top, and the heading as degree text over a
 * direction name. setCurrentAngle is the input; it updates both texts, triggers haptic feedback at
 * the cardinal points and schedules a redraw. Each draw also re-posts a delayed task that copies
 * the texts into the content description, and detaching from the window cancels it. The centre's x
 * follows the view width while its y comes from the display height.
 */
package com.meizu.flyme.toolbox.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.meizu.flyme.toolbox.util.DeviceUtils;
import com.ruiwei.rv.toolbox.R;

import java.text.DecimalFormat;

public class Compass extends View {
    /**
     * Formats the integer heading with no decimals and a degree sign, so 7 becomes "7°".
     */
    private static final DecimalFormat degreeFormat = new DecimalFormat("##0°");

    public float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    /**
     * These dp conversions run as field initialisers, after super() returns, so getResources is
     * available.
     */
    private final float outerRadius = dpToPx(138.5f);
    private final float innerRadius = dpToPx(127.5f);
    private float minorTickLength = dpToPx(10.7f);
    private float majorTickLength = dpToPx(20.0f);
    private float labelMargin = dpToPx(6.0f);

    private Paint labelPaint;
    private Paint degreePaint;
    private Paint directionPaint;
    private float degreeBaseline;
    private float directionBaseline;

    private Paint tickPaint;
    private Paint northPaint;
    private Paint ringPaint;


    private Runnable refreshTask;
    /**
     * Labels for north, east, south and west in that order, matching the quarter turns of the
     * dial.
     */
    private final String[] cardinalLabels = new String[4];
    private String currentDirection = "";
    private String degreeText = "";
    private String northEastLabel;
    private String northWestLabel;
    private String southEastLabel;
    private String southWestLabel;
    private String dueNorthLabel;
    private String dueSouthLabel;
    private String dueEastLabel;
    private String dueWestLabel;
    private float centerX;
    private float centerY;
    private int currentAngle;

    private int primaryColor = 0xFF1F7FFB;

    private int ringColor = 0x27FFFFFF;
    private int tickColor = 0xCDFFFFFF;

    public Compass(Context context) {
        this(context, null);
    }

    public Compass(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setCurrentAngle(int angle) {
        // Unchanged headings return early, so the haptic feedback fires once per arrival at 0, 90,
        // 180 or 270 rather than on every repeated value.
        if (this.currentAngle == angle) {
            return;
        }
        this.currentAngle = angle;
        degreeText = degreeFormat.format(currentAngle);
        updateDirection(angle);
        if (angle == 0) {
            DeviceUtils.performLwHapticFeedback(this, 31011);
        }
        if (angle == 90 || angle == 180 || angle == 270) {
            DeviceUtils.performLwHapticFeedback(this, 21900);
        }
        // postInvalidate lets this be called from a thread other than the UI thread.
        postInvalidate();
    }

    public Compass(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dpToPx(152.0f);

        // Copies the heading texts into the content description; drawDegreeText posts it with a
        // delay.
        this.refreshTask = () -> setContentDescription(degreeText + currentDirection);
        loadLabels();
        initPaints();
    }

    private void initPaints() {
        Resources resources = getResources();
        int heightPixels = resources.getDisplayMetrics().heightPixels;
        // centerY is a fixed fraction of the display height, not of the view; a 2340px display
        // gives about 1060.
        centerY = heightPixels * 0.453125f;


        // 方向指示器画笔
        labelPaint = new Paint();
        labelPaint.setTextSize(spToPx(18f));
        labelPaint.setAntiAlias(true);

        // 角度文字画笔
        degreePaint = new Paint();
        degreePaint.setTextSize(spToPx(resources.getInteger(R.integer.compass_degree_text_size)));
        degreePaint.setAntiAlias(true);
        degreePaint.setColor(primaryColor);
        // Works out to minus the ascent, the distance from the top of the text to its baseline;
        // drawDegreeText uses it to stack the two lines.
        degreeBaseline = (degreePaint.descent() - degreePaint.ascent()) * 2 / 2.0f - degreePaint.descent();

        // 当前方向画笔
        directionPaint = new Paint();
        directionPaint.setTextSize(spToPx(18f));
        directionPaint.setColor(Color.WHITE);
        directionPaint.setAntiAlias(true);
        directionBaseline = (directionPaint.descent() - directionPaint.ascent()) * 2 / 2.0f - directionPaint.descent();

        // 轨迹圆环
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(dpToPx(1f));
        ringPaint.setColor(ringColor);

        // 轨迹刻度画笔
        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(dpToPx(1f));
        tickPaint.setColor(tickColor);

        northPaint = new Paint();
        northPaint.setAntiAlias(true);
        northPaint.setStyle(Paint.Style.STROKE);
        northPaint.setStrokeWidth(dpToPx(2f));
        northPaint.setColor(primaryColor);
    }

    private void loadLabels() {
        Resources resources = getResources();
        cardinalLabels[0] = resources.getString(R.string.direction_north);
        cardinalLabels[1] = resources.getString(R.string.direction_east);
        cardinalLabels[2] = resources.getString(R.string.direction_south);
        cardinalLabels[3] = resources.getString(R.string.direction_west);

        dueWestLabel = resources.getString(R.string.direction_due_west);
        dueEastLabel = resources.getString(R.string.direction_due_east);
        dueNorthLabel = resources.getString(R.string.direction_due_north);
        dueSouthLabel = resources.getString(R.string.direction_due_south);
        northEastLabel = resources.getString(R.string.direction_north_east);
        northWestLabel = resources.getString(R.string.direction_north_west);
        southEastLabel = resources.getString(R.string.direction_south_east);
        southWestLabel = resources.getString(R.string.direction_south_west);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(refreshTask);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制圆环
        canvas.drawCircle(centerX, centerY, outerRadius, ringPaint);
        // 绘制圆盘刻度
        drawDial(canvas);
        // 绘制角度文字
        drawDegreeText(canvas);
    }


    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER) {
            // On hover entry the description is set at once, direction first, instead of waiting
            // for the delayed task.
            this.setContentDescription(currentDirection + "," + degreeText);
        }
        super.onInitializeAccessibilityEvent(event);
    }

    // 绘制圆盘
    private void drawDial(Canvas canvas) {
        canvas.save();
        canvas.translate(centerX, centerY);
        // Turning by the negative heading rotates the dial against the heading; the extra -90
        // moves the tick drawn along +x to 12 o'clock.
        canvas.rotate(-currentAngle);
        canvas.rotate(-90);
        int length = 121;
        // 121 steps of 3 degrees run from 0 to 360; every 30th step (each 90 degrees) gets a long
        // tick, and index < 4 keeps the step at 360 from reading past the four labels.
        for (int i = 0; i < length; i++) {
            int degree = 3;
            canvas.save();
            canvas.rotate(i * degree);
            if (i % 30 == 0) {
                int index = i / 30;
                if (index < 4) {
                    // North uses the primary colour and the other three half-transparent white.
                    labelPaint.setColor(index == 0 ? primaryColor : 0x80FFFFFF);
                    float labelWidth = labelPaint.measureText(cardinalLabels[index]);
                    float xPosition = innerRadius - labelWidth / 2 - 110;
                    canvas.save();
                    // The quarter turn about the label's own position sets its text across the
                    // radius instead of along it.
                    canvas.rotate(90, xPosition, 0);
                    canvas.drawText(cardinalLabels[index], xPosition - labelWidth / 2, 0, labelPaint);
                    canvas.restore();
                }
                canvas.drawLine(innerRadius - majorTickLength, 0, innerRadius, 0, tickPaint);
            } else {
                canvas.drawLine(innerRadius - minorTickLength, 0, innerRadius, 0, tickPaint);
            }
            canvas.restore();
        }
        canvas.restore();
        // 绘制北极刻度线
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate(-90);
        canvas.drawLine(innerRadius - majorTickLength, 0, innerRadius, 0, northPaint);
        canvas.restore();
    }

    // 绘制角度文字，方向文字
    private void drawDegreeText(Canvas canvas) {
        canvas.save();
        // Shifts down by half the block height so the two lines together are centred on centerY;
        // the degree text sits directionBaseline plus labelMargin above the direction baseline.
        canvas.translate(centerX, centerY + (directionBaseline + degreeBaseline + labelMargin) / 2);
        float degreeWidth = degreePaint.measureText(degreeText);
        float directionWidth = directionPaint.measureText(currentDirection);
        canvas.drawText(degreeText, -degreeWidth / 2, -(directionBaseline + labelMargin), degreePaint);
        canvas.drawText(currentDirection, -directionWidth / 2, 0, directionPaint);
        canvas.restore();
        // Re-posting on every draw holds the description update back until drawing has paused for
        // 500 ms.
        removeCallbacks(refreshTask);
        postDelayed(refreshTask, 500);
    }

    private void updateDirection(float angle) {
        // North covers 355 and up and below 5, which also catches values outside 0..360. Earlier
        // branches win at shared edges: 85 and 95 are due east, 275 is north-west.
        if (!(angle >= 355.0f) && !(angle < 5.0f)) {
            if (angle >= 5.0f && angle < 85.0f) {
                currentDirection = northEastLabel;
            } else if (angle >= 85.0f && angle <= 95.0f) {
                currentDirection = dueEastLabel;
            } else if (angle >= 95.0f && angle < 175.0f) {
                currentDirection = southEastLabel;
            } else if (angle >= 175.0f && angle <= 185.0f) {
                currentDirection = dueSouthLabel;
            } else if (angle >= 185.0f && angle < 265.0f) {
                currentDirection = southWestLabel;
            } else if (angle >= 265.0f && angle < 275.0f) {
                currentDirection = dueWestLabel;
            } else if (angle >= 275.0f && angle < 355.0f) {
                currentDirection = northWestLabel;
            }
        } else {
            currentDirection = dueNorthLabel;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only x follows the view width; centerY stays tied to the display height.
        centerX = (getWidth() / 2);
    }
}
