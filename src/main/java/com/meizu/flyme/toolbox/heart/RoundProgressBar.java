/*
 * Draws a gauge of two concentric arcs for a value between minProgress 40 and maxProgress 120. The
 * inner track covers sweepAngle degrees from startAngle and is filled in proportion to progress. A
 * thicker outer arc marks the span from startThreshold 60 to endThreshold 100. Colours and ring
 * width come from styled attributes; the outer ring's width, gap and colour come from resources.
 * setProgress clamps the value and requests a redraw, and onDraw maps values to angles with
 * integer arithmetic.
 */
package com.meizu.flyme.toolbox.heart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.meizu.flyme.toolbox.StyleableAttrs;
import com.ruiwei.rv.toolbox.R;

public class RoundProgressBar extends View {
    /**
     *最小比例
     */
    int minProgress = 40;
    /**
     *最大比例
     */
    int maxProgress = 120 ;
    /**
     *正常阈值，低于为慢，进度在阈值与阈值之间间为正常
     */
    int startThreshold = 60 ;
    /**
     * 正常阈值，高于为快
     */
    int endThreshold = 100;
    /**
     * 当前百分比进行绘制
     */
    private int progress = minProgress;

    /**
     * 弧线的起始角度
     */
    int startAngle = 270;
    /**
     * 圆弧的扫过角度，顺时针方向
     */
    int sweepAngle = 270;
    /**
     * 外层圆环宽度
     */
    int outerWidth = 0;
    /**
     * 内外层圆环间距
     */
    int outerMargin = 0;
    /**
     * 画圆所在的画布的进度最大值
     */
    private int max;
    /**
     * 圆环的颜色
     */
    private int circleColor;
    /**
     * 外层圆环的颜色
     */
    int outerCircleColor;
    /**
     * 圆环已用的进度颜色
     */
    private int circleProgressColor;
    /**
     * 圆环中存放百分比的字体颜色
     */
    private int textColor;
    /**
     * 圆环中存放百分比的字体大小
     */
    private float textSize;
    /**
     * 圆环的宽度
     */
    private float roundWidth;

    private Paint paint = new Paint();

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    /**
     * 圆环的颜色
     */
    public int getCircleColor() {
        return circleColor;
    }

    /**
     * 圆环已用的进度颜色
     */
    public int getCircleProgressColor() {
        return circleProgressColor;
    }

    /**
     * 画圆所在的画布的进度最大值
     */
    public synchronized int getMax() {
        return max;
    }

    /**
     * 当前百分比进行绘制
     */
    public synchronized int getProgress() {
        return progress;
    }

    /**
     * 圆环的宽度
     */
    public float getRoundWidth() {
        return roundWidth;
    }

    /**
     * 圆环中存放百分比的字体颜色
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * 圆环中存放百分比的字体大小
     */
    public float getTextSize() {
        return textSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /**
         * 画最外层的大圆环
         */
        int centre = getWidth() / 2; // 获取圆心的x坐标
        // A stroke is centred on its path, so this radius puts the outer ring's outside edge at
        // the view's edge. Both coordinates use width / 2, so the rings fit a square as wide as
        // the view.
        int outerCircle = centre - outerWidth / 2;
        // The inner ring sits inside the outer stroke plus outerMargin. Example: width 300,
        // outerWidth 10, outerMargin 6 and roundWidth 12 give centre 150, outer radius 145 and
        // inner radius 128.
        int radius = (int) (centre - outerWidth - outerMargin - roundWidth / 2); // 圆环的半径
        paint.setColor(circleColor); // 设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        paint.setAntiAlias(true); // 消除锯齿

        RectF outerOval = new RectF();
        RectF innerOval = new RectF();

        outerOval.set(centre - outerCircle, centre - outerCircle, centre + outerCircle, centre + outerCircle); // 用于定义的圆弧的形状和大小的界限
        innerOval.set(centre - radius, centre - radius, centre + radius, centre + radius); // 用于定义的圆弧的形状和大小的界限

        // Threshold values become angles the same way as progress, truncated. With the defaults,
        // 270 + 20 * 270 / 80 = 337 and 270 + 60 * 270 / 80 = 472, so the outer arc sweeps 135
        // degrees.
        int sectionStartAngle = startAngle + (startThreshold - minProgress) * sweepAngle / (maxProgress - minProgress);
        int sectionEndAngle = startAngle + (endThreshold - minProgress) * sweepAngle / (maxProgress - minProgress);

        paint.setStrokeWidth(outerWidth); // 设置圆环的宽度
        paint.setColor(outerCircleColor); // 设置划重点的那个颜色
        // Canvas measures angles clockwise from three o'clock, so 270 is the top and the
        // 270-degree track ends at nine o'clock.
        canvas.drawArc(outerOval, sectionStartAngle, sectionEndAngle - sectionStartAngle, false, paint);  // 画正常范围的圆弧
        //画内层圆环
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        paint.setColor(circleColor); // 设置圆环的颜色
        // The full track is drawn first so that the progress arc, drawn on the same oval with the
        // same stroke width, covers it.
        canvas.drawArc(innerOval, startAngle, sweepAngle, false, paint);  //  背景圆弧
        paint.setColor(circleProgressColor); // 设置进度的颜色
        // Example: progress 72 fills (72-40)*270/80 = 108 degrees. Clamping in setProgress keeps
        // the fill between 0 and 270 degrees.
        int innerProgress = (progress - minProgress) * sweepAngle / (maxProgress - minProgress);
        canvas.drawArc(innerOval, startAngle, innerProgress, false, paint);  //  根据进度画圆弧

        Log.e("log", centre + "");


    }

    /**
     * 设置圆环的颜色
     *
     */
    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    /**
     * 设置圆环进度的颜色
     */
    public void setCircleProgressColor(int circleProgressColor) {
        this.circleProgressColor = circleProgressColor;
    }

    /**
     * 设置最大进度
     */
    public synchronized void setMax(int max) {
        // Zero is accepted and only negative values throw. max is stored and returned, while
        // onDraw scales by minProgress and maxProgress.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * 设置当前进度
     *
     * @param progress
     *            current progress
     */
    public synchronized void setProgress(int progress) {
        // Negative values throw. Values above maxProgress are clamped to 120, and values below
        // minProgress to 40. postInvalidate allows calls from a non-UI thread.
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }  else {
            this.progress =progress>maxProgress? maxProgress:progress<minProgress? minProgress:progress;
        }
        postInvalidate();
    }

    /**
     * 设置进度的宽度
     */
    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    /**
     * 设置进度百分比字体颜色
     *
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * 设置进度百分比的字体大小
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read by index into StyleableAttrs.RoundProgressBar, each with a default
        // for when it is absent. The TypedArray is recycled once all reads are done.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.RoundProgressBar);
        // 获取自定义属性和默认值
        circleColor = mTypedArray.getColor(3, Color.RED);
        circleProgressColor = mTypedArray.getColor(4, Color.GREEN);
        textColor = mTypedArray.getColor(0, Color.GREEN);
        // When the attributes are unset, text size defaults to 15 pixels and ring width to 5
        // pixels.
        textSize = mTypedArray.getDimension(1, 15);
        roundWidth = mTypedArray.getDimension(5, 5);
        max = mTypedArray.getInteger(2, 100);
        mTypedArray.getBoolean(7, true);
        mTypedArray.getInt(6, 0);
        mTypedArray.recycle();
        // getDimensionPixelOffset truncates to whole pixels; these values set the outer ring's
        // width and its gap to the inner ring.
        outerWidth = this.getResources().getDimensionPixelOffset(R.dimen.heart_result_circle_out_circle_width);
        outerMargin = this.getResources().getDimensionPixelOffset(R.dimen.heart_result_circle_margin);
        outerCircleColor = this.getResources().getColor(R.color.heart_result_out_circle_color);

    }
}
