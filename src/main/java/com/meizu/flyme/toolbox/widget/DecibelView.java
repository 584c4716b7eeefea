/*
 * Draws a circular sound-level gauge: a gradient ring, an optional highlighted arc between a
 * minimum and maximum reading, a needle, tick marks and the current reading as text. Every angle
 * comes from one mapping, 2.25 degrees per dB starting at 135 degrees. Under that mapping 0 dB
 * sits at the lower left and 120 dB at the lower right, after a 270-degree clockwise sweep.
 * onSizeChanged must run before onDraw, because it fixes the center, the arc bounds and the
 * gradients that the draw steps read. Readings arrive through setCurrentDB, which redraws, and the
 * min/max arc appears once both bounds are set.
 */
package com.meizu.flyme.toolbox.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.ruiwei.rv.toolbox.R;

public class DecibelView extends View {
    private float centerX;
    private float centerY;
    private float outerRadius;      // 外半径
    private float innerRadius;      // 内半径
    private float strokeWidth;      // 仪表盘圆环大小
    /**
     * Radii are in pixels measured from the gauge center, converted once in initPaints from dp
     * values.
     */
    private float tickEndRadius;    // 刻度线外端半径
    private float shortTickLength;  // 短刻度线长度
    private float longTickLength;   // 长刻度线长度

    /**
     * The needle uses the full float, but the text shows it truncated to an int, so 65.9 shows as
     * 65.
     */
    private float currentDB;        // 当前 DB
    /**
     * Null until set; the progress arc is drawn only when both bounds are non-null.
     */
    private Integer minValue;       // 最小 db
    private Integer maxValue;       // 最大 db

    private Paint backgroundPaint;  // 仪表盘底色画笔
    private Paint needlePaint;      // 指针画笔
    private Paint tickPaint;        // 刻度线画笔
    private Paint progressPaint;    // 进度条画笔

    private RectF arcBounds = new RectF();  // 弧区域
    private Matrix backgroundMatrix = new Matrix();
    private Matrix progressMatrix = new Matrix();

    private SweepGradient backgroundGradient;
    private SweepGradient progressGradient;
    /**
     * Null positions are passed to the sweep gradients, so these colors are spread evenly around
     * the circle.
     */
    private int[] backgroundColors = new int[]{-13684675, -13684931, -13684675};
    private int[] progressColors = new int[]{-14712837, -14712837};

    private Paint valuePaint;
    private Paint unitPaint;

    public DecibelView(Context context) {
        this(context, null);
    }

    public DecibelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DecibelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        minValue = null;
        maxValue = null;
        initPaints(context);
    }

    private void initPaints(Context context) {
        Resources resources = context.getResources();
        valuePaint = new Paint();
        valuePaint.setTextSize(spToPx(resources.getInteger(R.integer.decibel_view_value_text_size)));
        valuePaint.setAntiAlias(true);
        valuePaint.setStyle(Paint.Style.FILL);
        valuePaint.setColor(0xffffffff);

        unitPaint = new Paint();
        unitPaint.setAntiAlias(true);
        unitPaint.setStyle(Paint.Style.FILL);
        unitPaint.setColor(0x80ffffff);
        unitPaint.setTextSize(spToPx(resources.getInteger(R.integer.decibel_view_db_text_size)));

        // 初始化相关尺寸
        outerRadius = dpToPx(127.5f);
        // The ring stroke is centered on the arc bounds, so with 127.5 dp outer radius and 46 dp
        // stroke the ring covers radii 81.5 to 127.5 dp. The ticks, ending at 113.5 dp and at most
        // 18 dp long, stay inside the ring, and the 74.5 dp circle sits just inside it.
        strokeWidth = dpToPx(46);
        innerRadius = dpToPx(74.5f);
        tickEndRadius = dpToPx(113.5f);
        shortTickLength = dpToPx(8);
        longTickLength = dpToPx(18);

        // 仪表盘背景画笔
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        // 仪表盘指针画笔
        needlePaint = new Paint();
        needlePaint.setAntiAlias(true);
        needlePaint.setStyle(Paint.Style.STROKE);
        needlePaint.setStrokeCap(Paint.Cap.SQUARE);
        needlePaint.setStrokeWidth(dpToPx(3));
        needlePaint.setColor(0xffffffff);
        // 仪表盘刻度画笔
        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeCap(Paint.Cap.SQUARE);
        tickPaint.setStrokeWidth(2f);
        tickPaint.setColor(0x80ffffff);
        // 仪表盘进度条画笔
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division of the width, so an odd width puts the center half a pixel left.
        centerX = getWidth() / 2;
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            // The center sits outerRadius plus a fixed fraction of the display height below the
            // view top; e.g. a 1280 px tall display gives 300 px plus outerRadius. The view's own
            // height is not used.
            centerY = outerRadius + windowManager.getDefaultDisplay().getHeight() * 30 / 128f;
        } else {
            centerY = outerRadius + dpToPx(149);
        }
        // Inset by half the stroke so the ring's outer edge lands exactly on outerRadius.
        arcBounds.left = centerX - outerRadius + strokeWidth / 2;
        arcBounds.right = centerX + outerRadius - strokeWidth / 2;
        arcBounds.top = centerY - outerRadius + strokeWidth / 2;
        arcBounds.bottom = centerY + outerRadius - strokeWidth / 2;
        backgroundGradient = new SweepGradient(centerX, centerY, backgroundColors, null);
        progressGradient = new SweepGradient(centerX, centerY, progressColors, null);
        // Rotating the sweep gradient 90 degrees about the center moves its start/end seam to the
        // bottom, which falls in the gap between the arc ends (43.5 to 136.5 degrees), so the seam
        // is not drawn on the ring.
        backgroundMatrix.setRotate(360 - 270, centerX, centerY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The call order sets the stacking: ring, then progress over it, then needle and text,
        // then ticks on top.
        drawBackground(canvas);
        drawProgress(canvas);
        drawNeedleAndValue(canvas);
        drawTicks(canvas);
    }

    /**
     * 绘制仪表盘背景
     *
     * @param canvas
     */
    private void drawBackground(Canvas canvas) {
        // 绘制背景
        backgroundGradient.setLocalMatrix(backgroundMatrix);
        backgroundPaint.setShader(backgroundGradient);
        // Starts 1.5 degrees past the 0 dB angle and stops 1.5 degrees before the 120 dB angle, a
        // 267-degree sweep.
        canvas.drawArc(arcBounds, 136.5f, (403.5f - 136.5f), false, backgroundPaint);
        needlePaint.setStrokeWidth(dpToPx(3));
        // needlePaint is shared with the needle, which draws at 2 dp, so each draw step sets the
        // width before using it.
        canvas.drawCircle(centerX, centerY, innerRadius, needlePaint);
    }

    /**
     * 绘制进度条
     *
     * @param canvas
     */
    private void drawProgress(Canvas canvas) {
        // 绘制进度条
        if (minValue != null && maxValue != null) {
            // Same mapping as the needle; e.g. min 40 and max 80 give a start of 225 degrees and a
            // sweep of 90.
            float progressStartAngle = 2.25f * minValue + 135;
            float progressSweepAngle = 2.25f * maxValue + 135 - progressStartAngle;
            progressMatrix.setRotate(360 - progressStartAngle);
            progressGradient.setLocalMatrix(progressMatrix);
            progressPaint.setShader(progressGradient);
            canvas.drawArc(arcBounds, progressStartAngle, progressSweepAngle, false, progressPaint);
        }
    }

    /**
     * 绘制指针和中间数字
     *
     * @param canvas
     */
    private void drawNeedleAndValue(Canvas canvas) {
        // 绘制指针
        needlePaint.setStrokeWidth(dpToPx(2));
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.save();
        // Rotating about the center lets the needle be drawn along the x axis from innerRadius to
        // tickEndRadius; e.g. 60 dB gives 270 degrees, pointing straight up.
        canvas.rotate(2.25f * currentDB + 135);
        canvas.drawLine(innerRadius, 0, tickEndRadius, 0, needlePaint);
        canvas.restore();
        // Both restores undo the rotate and translate, so the text below is placed in view
        // coordinates.
        canvas.restore();

        // 绘制数值
        float textBaseline = ((valuePaint.descent() - valuePaint.ascent()) / 2) * 2 - valuePaint.descent();
        float textWidth = valuePaint.measureText((int) currentDB + "");
        // Centered on centerX, then shifted 20 px left to leave room for the unit.
        canvas.drawText((int) currentDB + "", centerX - textWidth / 2 - 20, centerY + textBaseline / 2 - 20, valuePaint);
        // The number ends at centerX + w/2 - 20, so the unit starts 2 px after it, on the same
        // baseline.
        canvas.drawText("dB", centerX + textWidth / 2 - 18, centerY + textBaseline / 2 - 20, unitPaint);

        // 添加可访问性信息: only a changed reading is described and announced, not every redraw.
        String description = (int) currentDB + " dB";
        // TextUtils.equals also handles the null description present before the first draw.
        if (!TextUtils.equals(description, getContentDescription())) {
            setContentDescription(description);
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        }
    }

    /**
     * 绘制底部刻度线
     *
     * @param canvas
     */
    private void drawTicks(Canvas canvas) {
        canvas.save();
        // 中心平移
        canvas.translate(centerX, centerY);
        // 91 candidate ticks 3 degrees apart span 135 to 405 degrees, and the skip drops only the
        // first and last, leaving 89. Every 15th step (45 degrees, or 20 dB) is long, so long
        // ticks fall at 20, 40, 60, 80 and 100 dB.
        for (int i = 0; i <= 90; i++) {
            float rotate = 135 + i * 3f;
            // 跳过弧线两端的刻度
            if (rotate <= 136.5 || rotate >= 403.5) continue;
            canvas.save();
            canvas.rotate(rotate);
            float tickLineLength = i % 15 == 0 ? longTickLength : shortTickLength;
            // Each tick hangs inward from tickEndRadius along the rotated x axis.
            canvas.drawLine(tickEndRadius - tickLineLength, 0, tickEndRadius, 0, tickPaint);
            canvas.restore();
        }
        canvas.restore();
    }

    /**
     * Not clamped: readings below 0 or above 120 point the needle past the ends of the arc.
     */
    public void setCurrentDB(float current) {
        this.currentDB = current;
        invalidate();
    }

    /**
     * Read at the next onDraw; unlike setCurrentDB, this setter does not call invalidate.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    /**
     * Scales by the current display density.
     */
    public float dpToPx(float dpValue) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dpValue,
                getResources().getDisplayMetrics()
        );
    }

    /**
     * The sp conversion also applies the user's font scale.
     */
    public float spToPx(float spValue) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, spValue,
                getResources().getDisplayMetrics()
        );
    }
}
