/*
 * Draws a grid of pulsing red dots and, while animation is on, redraws itself every frame. onDraw
 * walks the grid with drawDotChain, a recursion outward from the centre cell. The walk creates
 * each dot's HeartPoint on first visit, steps it once per frame and paints it. Afterwards every
 * dot is marked not updated, so the next frame steps it again. setStartAnim switches the
 * continuous redraw and returns every dot to its starting radius and delay.
 */
package com.meizu.flyme.toolbox.heart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class HeartView extends View {

    /**
     * 初始列，心的正中间
     */
    private int startCol = 5;

    /**
     * 初始行，心的正中间
     */
    private int startRow = 3;

    private Paint paint;

    /**
     * 每个点记录在内存中防止重复绘制
     */
    private HeartPoint[][] dots;

    /**
     * 需要播放抖动动画的时候设置为true
     */
    private boolean startAnim = false;

    /**
     * Pixel position of grid cell (0, 0), set in onLayout; a cell's centre is the origin plus col
     * * unitX and row * unitY.
     */
    private int originX;
    private int originY;

    /**
     * 点与点之间的间隔
     */
    private int unitX = 50;
    private int unitY = 50;

    public HeartView(Context context) {
        super(context);
        init();

    }

    public HeartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    private void init() {
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        // 点阵：10 列 x 9 行
        dots = new HeartPoint[10][9];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        drawDotChain(canvas, startCol, startRow, 0);
        for (HeartPoint[] pointList : dots) {
            for (HeartPoint point : pointList) {
                if (point != null) {
                    // Resetting speed and updated after the walk makes each dot step exactly once
                    // in the next frame, even though the walk can reach a cell along several
                    // paths.
                    point.setSpeed(1.5f);
                    point.setUpdated(false);
                }
            }
        }
        // Calling invalidate inside onDraw schedules another frame, so the pulse runs until
        // setStartAnim(false).
        if (startAnim) {
            invalidate();
        }

    }
    // startCol,startRow＝5,3 心的中心点

    private void drawDotChain(Canvas canvas, int col, int row, int phase) {
        // Invalid cells end the branch. The walk goes left only at or left of the centre column
        // and right only at or right of it, and the same holds for up and down, so it never turns
        // back and always ends.
        if (!isValidDot(col, row)) {
            return;
        }
        HeartPoint point = dots[col][row];
        // On first visit, phase is the depth along this path and the start delay is three frames
        // per step, so outer dots start later. Example: the centre gets phase 0 and delay 0, and a
        // dot three steps out gets phase 3 and delay 9. phase grows only when a dot is new, so
        // later frames pass 0 down.
        if (point == null) {
            point = new HeartPoint();
            point.setPhase(phase);
            point.setDelay(3 * phase);
            phase++;
            dots[col][row] = point;
        } else {
            if (!point.isUpdated()) {
                point.step(point);
                point.setUpdated(true);
            }
        }
        point.setSpeed(point.getSpeed() + 0.1f * phase);
        canvas.drawCircle(originX + col * unitX, originY + row * unitY, point.getRadius(), paint);
        // 向左延伸，[col - 1,  row]
        if (col > 1 && col <= startCol) {
            drawDotChain(canvas, col - 1, row, phase);
        }
        // 向右延伸，[col + 1, row]
        if (col < 9 && col >= startCol) {
            drawDotChain(canvas, col + 1, row, phase);
        }
        // 向上延伸，[col, row - 1]
        if (row > 1 && row <= startRow) {
            drawDotChain(canvas, col, row - 1, phase);
        }
        // 向下延伸，[col, row + 1]
        if (row < 8 && row >= startRow) {
            drawDotChain(canvas, col, row + 1, phase);
        }
    }

    /**
     * The bounds in drawDotChain keep columns in 1..9 and rows in 1..8. This check also excludes
     * the top corners, the top of the centre column and the lower corners, tapering row 8 to the
     * centre column alone.
     */
    private boolean isValidDot(int col, int row) {
        return ((col != 1 || (row != 1 &&
                        (row != 5) &&
                        (row != 6) &&
                        (row != 7) &&
                        (row != 8))) &&
                (col != 2 || (row != 6 &&
                        (row != 7) &&
                        (row != 8))) &&
                (col != 3 || (row != 7) &&
                        (row != 8)) &&
                (col != 4 || row != 8) &&
                (col != 5 || row != 1) &&
                (col != 6 || row != 8) &&
                (col != 7 || (row != 7) &&
                        (row != 8)) &&
                (col != 8 || (row != 6 &&
                        (row != 7) &&
                        (row != 8))) &&
                (col != 9 || (row != 1) &&
                        (row != 5) &&
                        (row != 6) &&
                        (row != 7) &&
                        (row != 8)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Example: a 1080 by 1200 view puts the origin at (360, 700), so the centre cell (5, 3) is
        // drawn at (610, 850).
        originX = getWidth() / 3;
        originY = getHeight() / 2 + 100;
    }

    /**
     * 需要播放抖动动画的时候调用这个函数
     */
    public void setStartAnim(boolean value) {
        // Every existing dot gets back its starting radius, speed and delay, so each start or stop
        // replays the ripple from the centre.
        startAnim = value;
        for (HeartPoint[] pointList : dots) {
            for (HeartPoint point : pointList) {
                if (point != null) {
                    point.setRadius(20.0f);
                    point.setSpeed(1.5f);
                    point.setUpdated(false);
                    point.setShrinking(false);
                    point.setDelay(3 * point.getPhase());
                }
            }
        }
        this.invalidate();
    }

}
