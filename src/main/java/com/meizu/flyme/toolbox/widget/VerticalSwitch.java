/*
 * A vertical on/off switch: a rounded knob slides inside a rounded track, on at the top (topY) and
 * off at the bottom (offY). The constructor fixes the dp sizes, colors, paints and two animators,
 * and the first layout with a non-zero width derives every position from the view size. Dragging
 * moves currentY, clamped between the two ends. On release the knob either toggles on a tap or
 * snaps to the nearer end, and status changes only when the knob rests exactly at an end, either
 * in snapToEnd or when an animation ends uncancelled. Each draw turns currentY into a fraction of
 * the travel that blends the colors and is passed to the fraction listener.
 */
package com.meizu.flyme.toolbox.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import com.ruiwei.rv.toolbox.R;

public class VerticalSwitch extends View {

    /**
     * Also serves as the knob's side margin (trackRight) and as the tap slop.
     */
    private float topY; //滑块的顶部位置(开状态)及左右边距
    private float switchHeight; //滑块高度
    private float trackWidth; //轨道宽度
    private float knobOffset; //滑块中间矩形距滑块顶部的距离
    private float topInset; //背景矩形的上边距
    private float innerTrackHeight; //背景矩形高度(切除上下圆帽)
    private float radius; //滑块圆帽半径
    private float tickSpacing; //tick的间隔宽度(2 + 6)
    private float strokeWidth; //tick的线宽(2)
    private float tickStartY; //第一组tick的起始Y坐标
    private float tickX; //tick的X坐标
    private float tapSlop; //点击时移动滑块的tap敏感范围
    private float tickLength; //tick的长度
    /**
     * 179 - 2 * 58 = 63 dp, the length of the rectangle drawn between the knob's two caps.
     */
    private float innerHeight; //switchHeight - knobOffset * 2
    private float trackRight; //轨道的右边
    /**
     * Top of the knob when off. Example: a height of 400 dp gives 400 - 179 - 3 = 218 dp, and
     * travelRange is then 215 dp.
     */
    private float offY; //开关的关闭点(y坐标)
    private float currentY; //图形当前的位置
    private float lastY; //用于保存上一事件的Y坐标
    private float downY; //用来保存onTouch事件中开始时的Y坐标
    /**
     * Stays 0 until the first layout, and setStatus does nothing until then.
     */
    private float travelRange; //轨道移动的范围(用于计算animator的duration)
    private float viewHeight;
    private float viewWidth;
    private float indicatorRadius; //指示点的半径
    private float indicatorOffsetY; //指示点中心距离currentY的距离
    private float iconX; //icon的X坐标 = getWidth() / 2 - closeIcon.getWidth() / 2
    private float iconY; //icon的Y坐标

    private int knobColorOff; //fraction为0(顶部)时的轨道颜色
    private int knobColorOn; //fraction为1(底部)时的轨道颜色
    private int knobColor; //当前开关动态的轨道颜色
    private int trackColor; //背景颜色
    private int tickColorOff; //fraction为0(顶部)时的tick颜色
    private int tickColorOn; //fraction为1(底部)时的tick颜色
    private int tickColor; //当前开关动态tick颜色
    private int indicatorColorOn; //开状态指示点颜色
    private int indicatorColorOff; //关状态指示点颜色
    private int indicatorColor; //当前开关动态指示点颜色

    /**
     * Reports the last end the knob came to rest at, not where it is during a drag or animation.
     */
    private boolean status; //开关当前状态，false=off,true=on
    /**
     * Layout values are computed only once, so a later size change keeps the old positions.
     */
    private boolean needsLayout = true; //是否需要计算布局参数(仅首次布局时)
    /**
     * When true, the first layout keeps the current position instead of placing the knob at offY.
     */
    private boolean hasSavedPosition; //是否已有保存的位置(为true时布局不重置currentY)
    /**
     * Set by the cancel callback and cleared by the end callback of the same animator, which tells
     * a replaced snap apart from a finished one.
     */
    private boolean snapCancelled; //被取代的吸附动画结束时不改变状态

    private Bitmap closeIcon;

    private Paint trackPaint; //轨道画笔
    private Paint tickPaint; //tick画笔(用于直线绘制)
    private Paint backgroundPaint; //背景画笔
    private Paint indicatorPaint;
    private Paint iconPaint;

    private ValueAnimator toOnAnimator; //关->开时的动画
    private ValueAnimator toOffAnimator; //开->关时的动画

    private StatusChangeListener statusListener;
    private FractionChangeListener fractionListener;
    private AnimPlayListener animPlayListener;

    public VerticalSwitch(Context context) {
        this(context, null);
    }

    public VerticalSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        initColors();
        initDimensions(density);
        initPaints();
        initAnimators();
        loadCloseIcon(context);
    }

    private void loadCloseIcon(Context context) {
        Drawable icon = context.getResources().getDrawable(R.drawable.torch_vertical_switch_close);
        // The cast requires the resource to be a bitmap drawable.
        BitmapDrawable bd = (BitmapDrawable) icon;
        closeIcon = bd.getBitmap();
    }

    /**
     * 初始化颜色
     */
    private void initColors() {
        knobColorOff = Color.parseColor("#333437");
        knobColorOn = Color.parseColor("#1e2024");
        trackColor = Color.parseColor("#141619");
        tickColorOff = Color.parseColor("#848484");
        tickColorOn = Color.parseColor("#26282c");
        indicatorColorOn = Color.parseColor("#dd5847");
        indicatorColorOff = Color.parseColor("#26282c");
        // Only starting values; onDraw recomputes all three blended colors from the fraction on
        // every frame.
        indicatorColor = indicatorColorOn;

        knobColor = knobColorOff;
        tickColor = tickColorOff;
    }

    /**
     * 初始化各种尺寸
     */
    private void initDimensions(float density) {
        topY = 3 * density;
        switchHeight = 179 * density; //height in design
        // Replaced in onLayout by the view width minus both margins.
        trackWidth = 117 * density; //track width in design
        knobOffset = 58 * density; //knob offset in design
        topInset = 59 * density;
        innerHeight = switchHeight - knobOffset * 2;
        tickSpacing = (2 + 6) * density; //tick spacing in design
        tapSlop = topY;
        tickLength = 32 * density;
        strokeWidth = 2 * density;
        // Centers four ticks, which take 3 * 8 + 4 * 2 = 32 dp, on the knob's middle: 89.5 - 16 =
        // 73.5 dp below the knob top.
        tickStartY = switchHeight / 2 - (tickSpacing * 3 + strokeWidth * 4) / 2;
        indicatorRadius = 7 * density / 2;
        indicatorOffsetY = 37 * density;
        iconY = 31 * density;
    }

    private void initPaints() {
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setColor(knobColorOff);

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setStyle(Paint.Style.FILL);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setStrokeWidth(strokeWidth);
        tickPaint.setColor(tickColorOff);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(trackColor);

        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(indicatorColorOn);
        indicatorPaint.setStyle(Paint.Style.FILL);

        iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initAnimators() {
        toOffAnimator = new ValueAnimator();
        toOnAnimator = new ValueAnimator();
        toOffAnimator.addUpdateListener(updateListener);
        toOnAnimator.addUpdateListener(updateListener);
        toOffAnimator.addListener(animatorListener);
        toOnAnimator.addListener(animatorListener);
        // On older platforms both animators keep the default interpolator.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Interpolator toOnInterpolator = new PathInterpolator(0.33f, 0f, 0f, 1.0f);
            Interpolator toOffInterpolator = new PathInterpolator(0f, 0f, 0.33f, 1.0f);
            toOffAnimator.setInterpolator(toOffInterpolator);
            toOnAnimator.setInterpolator(toOnInterpolator);
        }
    }

    /**
     * 首次布局时根据控件大小计算内部尺寸参数
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();
        if (viewWidth != 0 && needsLayout) {
            // Example: a width of 123 dp gives trackRight 120 dp, trackWidth 117 dp and a cap
            // radius of 58.5 dp.
            trackRight = viewWidth - this.topY + 0.0f;
            trackWidth = viewWidth - this.topY * 2;
            radius = trackWidth / 2;
            innerTrackHeight = viewHeight - topInset * 2;
            tickX = (viewWidth - this.tickLength) / 2;
            offY = viewHeight - switchHeight - this.topY;
            travelRange = offY - this.topY;
            // Centers the icon horizontally. Its pixel width is halved in integer arithmetic.
            iconX = viewWidth / 2 - closeIcon.getWidth()/2;
            if (!hasSavedPosition) {
                currentY = offY;
            }
            needsLayout = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!isEnabled()) {
            // A disabled switch does not consume the event.
            return false;
        }
        final int action = event.getAction();
        final float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The finger takes the knob over from a running snap.
                toOnAnimator.cancel();
                toOffAnimator.cancel();
                lastY = y;
                downY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                float delta = lastY - y; //上一次的Y - 新的Y; delta>0向上移动,delta<0向下移动
                lastY = y; //记得每次保存新的Y坐标
                // Moves that push past an end are dropped, but lastY still advances, so a reversal
                // takes effect at once.
                if(isBlocked(delta)) {
                    return true;
                }
                moveBy(delta);
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A short movement released on the switch counts as a tap and toggles: a knob below
                // offY/2 animates on, otherwise off. This split is offY/2, while snapToEnd splits
                // at travelRange/2. A cancelled gesture only snaps to the nearer end.
                if (action == MotionEvent.ACTION_UP && Math.abs(downY - y) < tapSlop) {
                    // Example: with offY at 218 dp, a knob resting at 218 taps on and one at 3
                    // taps off.
                    if (currentY > offY / 2) {
                        animateToOn();
                    }else {
                        animateToOff();
                    }
                } else {
                    snapToEnd();
                }
                // Resetting here makes the next gesture start from its own ACTION_DOWN values.
                lastY = 0;
                downY = 0;
                return true;

        }
        return true;
    }

    private boolean isBlocked(float delta) {
        // True when moving up with the knob at or above the top, or moving down with it at or
        // below the bottom.
        return delta > 0 && currentY <= topY ||
                delta < 0 && currentY >= offY;
    }

    /**
     * 移动图形(中间轨道+上下圆盖)
     * @param delta
     */
    private void moveBy(float delta) {
        float nextY = currentY - delta;
        // Clamping stores exactly topY or offY, which the exact comparisons in snapToEnd and
        // onAnimationEnd rely on. Example: currentY 10 and delta 20 give -10, so the knob is
        // placed at 3.
        if (nextY < topY) { //到顶，设置currentY = topY (此时状态为on)
            this.currentY = topY;
        } else if (nextY > offY) { //到底部，设置currentY = offY (此时状态为off)
            this.currentY = offY;
        } else { //滑动过程 nextY <= offY && nextY >= topY
            this.currentY = currentY - delta;
        }
    }

    /**
     * 用户有效松手后触发(吸附动画开始)
     */
    private void snapToEnd() {
        // A knob that is already at an end sets status at once, with no animation and no
        // AnimPlayListener calls.
        if (currentY == topY) {
            if (!status) {
                status = true; //开
                if (statusListener != null) {
                    statusListener.onStatusChanged(status);
                }
            }
        } else if (currentY == offY){
            if (status) {
                status = false; //关
                if (statusListener != null) {
                    statusListener.onStatusChanged(status);
                }
            }
        } else {
            // Compares the knob top with half of travelRange. Example: with a range of 215, a
            // currentY of 110 goes off and 100 goes on.
            if (currentY > travelRange / 2) {
                animateToOff();
            } else {
                animateToOn();
            }
        }
    }

    private void animateToOn() {
        // Scales 333 ms by the distance still to travel. Example: currentY 110.5 with topY 3 and
        // range 215 gives 107.5 / 215 * 333, which is 166 ms.
        long duration = (long) ((currentY - topY) / travelRange * 333);
        // Only one snap may run. Cancelling the other marks its end as replaced, so that end does
        // not change status.
        toOffAnimator.cancel();
        toOnAnimator.setFloatValues(currentY, topY);
        toOnAnimator.setDuration(duration);
        toOnAnimator.start();
    }

    private void animateToOff() {
        // Same rule as animateToOn, measured toward offY. Example: currentY 110.5 gives 107.5 /
        // 215 * 333, which is 166 ms.
        long duration = (long) ((offY - currentY) / travelRange * 333);
        toOnAnimator.cancel();
        toOffAnimator.setFloatValues(currentY, offY);
        toOffAnimator.setDuration(duration);
        toOffAnimator.start();
    }

    /**
     * 动画更新时刷新position
     */
    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            // Shared by both animators. The draw derives colors and the fraction from this value.
            VerticalSwitch.this.currentY = (float) animator.getAnimatedValue();
            postInvalidate();
        }
    };

    /**
     * 动画结束后进行信息的传递，状态修改
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            // Called for each snap animation, in either direction.
            if(animPlayListener != null) {
                animPlayListener.onAnimPlayStart();
            }
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // A snap cancelled by a newer snap or a drag leaves the status to what replaced it.
            if (snapCancelled) {
                snapCancelled = false;
                return;
            }
            // An uncancelled snap ends exactly on its target, so equality with topY tells on from
            // off.
            boolean newStatus = (currentY == topY);
            // When status changes only onStatusChanged is called; onAnimPlayEnd is called only
            // when the status stays the same.
            if(newStatus != status) {
                status = newStatus;
                if (statusListener != null) {
                    statusListener.onStatusChanged(status);
                }
            }else {
                if (animPlayListener != null) {
                    animPlayListener.onAnimPlayEnd();
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            snapCancelled = true;
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    };

    /**
     * set开关状态变化监听
     */
    public void setOnStatusChangeListener(StatusChangeListener listener) {
        this.statusListener = listener;
    }

    /**
     * set位置比例变化监听(每次绘制时回调)
     */
    public void setOnFractionChangeListener(FractionChangeListener fractionChangeListener) {
        this.fractionListener = fractionChangeListener;
    }

    /**
     * set动画开始/结束监听
     */
    public void setOnAnimPlayListener(AnimPlayListener listener) {
        this.animPlayListener = listener;
    }

    /**
     * set开关状态(通过动画切换)
     */
    public void setStatus(boolean status) {
        // status itself is not set here. It changes when the animation ends at the target.
        if (travelRange > 0) {
            if (status == true) {
                animateToOn();
            }else {
                animateToOff();
            }
        }
    }

    /**
     * 获取当前开关的状态
     */
    public boolean getStatus() {
        return this.status;
    }

    /**
     * 获取当前位置在移动范围内的比例(0为顶部,1为底部)
     */
    private float getFraction() {
        // 0 with the knob at the top (on) and 1 at the bottom (off). Example: currentY 110.5 with
        // topY 3 and range 215 gives 0.5.
        return (currentY - topY) / travelRange;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float fraction = getFraction();
        if (fractionListener != null) {
            // Called on every frame, even when the fraction has not changed.
            fractionListener.onFractionChanged(fraction);
        }
        knobColor = blendColor(fraction, knobColorOff, knobColorOn);
        tickColor = blendColor(fraction, tickColorOff, tickColorOn);
        // Knob and tick colors move from their Off value at the top to their On value at the
        // bottom. The indicator blends the other way, from indicatorColorOn at the top.
        indicatorColor = blendColor(fraction, indicatorColorOn, indicatorColorOff);
        drawTrack(canvas);
        drawIcon(canvas, fraction);
        drawKnob(canvas);
    }

    private void drawIcon(Canvas canvas, float fraction) {
        // The icon is skipped at the top and becomes more opaque toward the bottom. Example: a
        // fraction of 0.5 gives alpha 127.
        if (fraction == 0) return;
        int alpha = (int) (255 * fraction);
        iconPaint.setAlpha(alpha);
        canvas.drawBitmap(closeIcon, iconX, iconY, iconPaint);
    }

    /**
     * 绘制背景：中间矩形(除去上下圆帽)+上下2个圆帽
     * @param canvas
     */
    private void drawTrack(Canvas canvas) {
        // Caps whose radius is half the width are drawn at the top and bottom, with a rectangle
        // between the insets joining them.
        canvas.drawCircle(viewWidth / 2, viewWidth / 2, viewWidth / 2, backgroundPaint);
        canvas.drawRect(new RectF(0, topInset, viewWidth, topInset + innerTrackHeight), backgroundPaint);
        canvas.drawCircle(viewWidth / 2, viewHeight - viewWidth / 2, viewWidth / 2, backgroundPaint);
    }

    private void drawKnob(Canvas canvas) {
        float knobTopY = currentY;
        float upperCapY = currentY + radius;
        float knobX = viewWidth / 2;
        knobPaintSetup();
        RectF rect;
        //以currentY为起点绘制滑块：上圆帽、中间矩形、下圆帽
        canvas.drawCircle(knobX, upperCapY, radius, trackPaint);
        // Spans from knobOffset below the knob top for innerHeight. The two caps, of radius about
        // 58.5 dp, overlap its ends to give the pill shape.
        rect = new RectF(topY, knobTopY + knobOffset, trackRight, knobTopY + knobOffset + innerHeight);
        canvas.drawRect(rect, trackPaint);
        // Center of the lower cap, one radius above the knob's bottom edge.
        knobTopY = currentY + switchHeight - radius;
        canvas.drawCircle(knobX, knobTopY, radius, trackPaint);
        //tick绘制
        float tickTopY = tickStartY + currentY;
        tickPaint.setColor(tickColor);
        // Four lines, one tickSpacing apart, moving with the knob.
        for (int i = 0; i < 4; i++) {
            canvas.drawLine(tickX, tickTopY + i * tickSpacing, tickX + tickLength, tickTopY + i * tickSpacing, tickPaint);
        }
        //指示点绘制
        indicatorPaint.setColor(indicatorColor);
        canvas.drawCircle(viewWidth/2, currentY + indicatorOffsetY, indicatorRadius, indicatorPaint);
    }

    private void knobPaintSetup() {
        trackPaint.setColor(knobColor);
    }

    /**
     * Interpolates each 8-bit channel linearly and truncates toward zero, the same way as in
     * TurntableView.
     */
    private int blendColor(float fraction, int startValue, int endValue) {
        int startA = (startValue >> 24) & 0xff;
        int startR = (startValue >> 16) & 0xff;
        int startG = (startValue >> 8) & 0xff;
        int startB = startValue & 0xff;

        int endA = (endValue >> 24) & 0xff;
        int endR = (endValue >> 16) & 0xff;
        int endG = (endValue >> 8) & 0xff;
        int endB = endValue & 0xff;

        return ((startA + (int) (fraction * (endA - startA))) << 24) |
                ((startR + (int) (fraction * (endR - startR))) << 16) |
                ((startG + (int) (fraction * (endG - startG))) << 8) |
                (startB + (int) (fraction * (endB - startB)));
    }

    /**
     * Called with the new value whenever status changes, from snapToEnd or from a finished snap.
     */
    public interface StatusChangeListener {
        void onStatusChanged(boolean status);
    }

    /**
     * Called from onDraw on every frame with 0 at the top and 1 at the bottom.
     */
    public interface FractionChangeListener {
        void onFractionChanged(float fraction);
    }

    /**
     * onAnimPlayStart runs when a snap starts. onAnimPlayEnd runs only when a finished snap leaves
     * status unchanged.
     */
    public interface AnimPlayListener{
        void onAnimPlayStart();
        void onAnimPlayEnd();
    }
}
