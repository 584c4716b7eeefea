/*
 * The contract of the photo view's touch gestures: callers feed MotionEvents to onTouchEvent, and
 * recognised gestures go to the listener.
 */
package com.meizu.flyme.toolbox.widget.photoview.gesture;

import android.view.MotionEvent;

/**
 * 使用工厂工具来创建实例
 */
public interface GestureDetector {
    /**
     * Instances come from GestureDetectorFactory, which also sets the listener.
     */
    boolean onTouchEvent(MotionEvent event);

    boolean isScaling();

    /**
     * 设置手势监听器
     * @param listener
     */
    void setListener(OnGestureListener listener);
}
