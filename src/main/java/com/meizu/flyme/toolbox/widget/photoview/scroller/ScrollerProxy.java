/*
 * Hides the platform scroller behind one API. getScroller picks an implementation, fling starts an
 * animation within the given bounds, computeScrollOffset advances it, getCurrX and getCurrY read
 * it, and forceFinished stops it.
 */
package com.meizu.flyme.toolbox.widget.photoview.scroller;

import android.content.Context;
import android.os.Build;

/**
 * The fling scroller of the photo view, picked by platform level.
 */
public abstract class ScrollerProxy {

    /**
     * Chosen by SDK_INT: LegacyScroller below GINGERBREAD (API 9), GingerbreadScroller below
     * ICE_CREAM_SANDWICH (API 14), otherwise IcsScroller. For example, API 10 gets
     * GingerbreadScroller.
     */
    public static ScrollerProxy getScroller(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return new LegacyScroller(context);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return new GingerbreadScroller(context);
        } else {
            return new IcsScroller(context);
        }
    }

    public abstract boolean computeScrollOffset();

    public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
                               int minY, int maxY, int overX, int overY);

    public abstract void forceFinished(boolean finished);

    public abstract boolean isFinished();

    public abstract int getCurrX();

    public abstract int getCurrY();
}
