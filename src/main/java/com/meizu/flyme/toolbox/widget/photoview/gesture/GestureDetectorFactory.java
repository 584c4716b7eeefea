/*
 * Picks a detector by SDK level: CupcakeGestureDetector below Eclair, EclairGestureDetector below
 * Froyo, and FroyoGestureDetector otherwise. It then attaches the listener, so the detector
 * returned is ready for touch events.
 */
package com.meizu.flyme.toolbox.widget.photoview.gesture;

import android.content.Context;
import android.os.Build;

/**
 * Creates a GestureDetector.
 */
public final class GestureDetectorFactory {
    public static GestureDetector create(Context context, OnGestureListener listener){
        GestureDetector gestureDetector;
        int sdk=Build.VERSION.SDK_INT;
        if (sdk< Build.VERSION_CODES.ECLAIR){
            gestureDetector=new CupcakeGestureDetector(context);
        }else if (sdk<Build.VERSION_CODES.FROYO){
            gestureDetector=new EclairGestureDetector(context);
        }else {
            gestureDetector=new FroyoGestureDetector(context);
        }
        gestureDetector.setListener(listener);
        return gestureDetector;
    }
}
