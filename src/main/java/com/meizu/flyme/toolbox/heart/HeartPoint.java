/*
 * Holds the animation state of one dot and advances it. step counts the delay down first, then
 * moves the radius by speed, growing to at least 25 and shrinking to at most 12 before turning
 * around. HeartView owns one instance per grid cell and steps each once per frame.
 */
package com.meizu.flyme.toolbox.heart;

public class HeartPoint {

    /**
     * 点的半径
     */
    private float radius = 20.0f;
    /**
     * 变小的动画
     */
    private boolean shrinking = false;
    /**
     * 该点是否更新
     */
    private boolean updated = false;
    /**
     * 延迟，抖动动画
     */
    private int delay = 130;
    /**
     * 速度，抖动动画
     */
    private float speed = 1.5f;
    /**
     * 相位,抖动动画
     */
    private int phase;

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    public int getPhase() {
        return phase;
    }

    public float getRadius() {
        return radius;
    }

    public boolean isShrinking() {
        return shrinking;
    }

    public boolean isUpdated() {
        return updated;
    }

    public int getDelay() {
        return delay;
    }

    public float getSpeed() {
        return speed;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public void setShrinking(boolean shrinking) {
        this.shrinking = shrinking;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    /**
     * 推进该点的抖动动画一帧，更新其半径
     */
    public void step(HeartPoint point) {
        // The argument, not this, is the dot that moves; HeartView passes the dot itself. A call
        // with a positive delay only counts it down by one.
        if (point.getDelay() > 0) {
            point.setDelay(point.getDelay() - 1);
            return;
        }
        if (point.isShrinking()) {
            if (point.getRadius() > 12.0f) {
                point.setRadius(point.getRadius() - point.getSpeed());
            } else {
                point.setRadius(point.getRadius() + point.getSpeed());
                point.setShrinking(false);
            }
        } else {
            if (point.getRadius() < 25.0f) {
                point.setRadius(point.getRadius() + point.getSpeed());
                // An exact match on the way up triggers a 72-step pause. Example with speed 1.5
                // from 20: 21.5, 23, 24.5, 26, back down to 11, then up again to exactly 20.
                if (point.getRadius() == 20.0f) {
                    point.setDelay(72);
                }
            } else {
                point.setRadius(point.getRadius() - point.getSpeed());
                point.setShrinking(true);
            }
        }
    }

}
