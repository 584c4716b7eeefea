/*
 * Adds pinch zoom to the drag and fling handling it extends. Every MotionEvent goes first to a
 * platform ScaleGestureDetector and then to the superclass, whose result is returned. Usable scale
 * steps reach the shared listener as a factor plus a focus point. isScaling reports whether a
 * pinch is under way.
 */
package com.meizu.flyme.toolbox.widget.photoview.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * API 8 and up: adds pinch scaling to the drag and fling of EclairGestureDetector.
 */
@TargetApi(8)
public class FroyoGestureDetector extends EclairGestureDetector {

    protected final ScaleGestureDetector scaleDetector;

    public FroyoGestureDetector(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // A zero span can give NaN or infinity; such a step is skipped.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    // Returning false leaves the step unconsumed, so the detector keeps measuring
                    // from the last accepted span.
                    return false;
                }
                listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fed on every event; its own return value is ignored.
        scaleDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
