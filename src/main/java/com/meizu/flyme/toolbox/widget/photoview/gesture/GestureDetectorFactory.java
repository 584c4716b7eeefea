package com.meizu.flyme.toolbox.widget.photoview.gesture;

import android.content.Context;
import android.os.Build;

/**
 * Creates a GestureDetector.
 */
public final class GestureDetectorFactory {
    public static GestureDetector2 create(Context context, OnGestureListener listener){
        GestureDetector2 gestureDetector2;
        int sdk=Build.VERSION.SDK_INT;
        // Picks by SDK level: below ECLAIR only the first pointer is read, and below FROYO the
        // active pointer is tracked.
        if (sdk< Build.VERSION_CODES.ECLAIR){
            gestureDetector2=new CupcakeGestureDetector(context);
        }else if (sdk<Build.VERSION_CODES.FROYO){
            gestureDetector2=new EclairGestureDetector(context);
        }else {
            gestureDetector2=new FroyoGestureDetector(context);
        }
        // The listener is set before the detector is returned.
        gestureDetector2.setListener(listener);
        return gestureDetector2;
    }
}
