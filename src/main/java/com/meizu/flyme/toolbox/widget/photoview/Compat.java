/*
 * Platform-version shims for the photo view. postOnAnimation posts a runnable to the next
 * animation frame, or falls back to a delayed post on older platforms. getPointerIndex pulls the
 * pointer index out of a MotionEvent action.
 */
package com.meizu.flyme.toolbox.widget.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

public final class Compat {

    /**
     * Integer division gives 16 ms, about one frame at 60 frames per second.
     */
    private static final int SIXTY_FPS_INTERVAL = 1000 / 60;

    private Compat() {
    }

    /**
     * Runs the runnable on the next animation frame, or after about one frame where the platform
     * has no frame callback.
     */
    public static void postOnAnimation(View view, Runnable runnable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            postOnAnimationJellyBean(view, runnable);
        } else {
            view.postDelayed(runnable, SIXTY_FPS_INTERVAL);
        }
    }

    /**
     * Kept in its own method so the newer View call only runs behind the SDK check above.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void postOnAnimationJellyBean(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }

    /**
     * The index of the pointer that a POINTER_DOWN or POINTER_UP action is about.
     */
    public static int getPointerIndex(int action) {
        // Example: an action of 0x0105, a pointer-down for the second pointer, masks to 0x0100 and
        // shifts right by 8 to give index 1.
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
