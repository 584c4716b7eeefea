/*
 * Scroller proxy backed by an OverScroller, to which every call is forwarded. fling also arms a
 * one-shot extra step, which the next computeScrollOffset consumes.
 */
package com.meizu.flyme.toolbox.widget.photoview.scroller;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class GingerbreadScroller extends ScrollerProxy {
    protected final OverScroller scroller;
    private boolean needsInitialScroll=false;

    public GingerbreadScroller(Context context){
        scroller=new OverScroller(context);
    }

    @Override
    public boolean computeScrollOffset() {
        // fling sets needsInitialScroll: one extra step runs first and the flag clears, so this
        // happens once per fling.
        if (needsInitialScroll){
            scroller.computeScrollOffset();
            needsInitialScroll=false;
        }
        return scroller.computeScrollOffset();
    }

    @Override
    public int getCurrX() {
        return scroller.getCurrX();
    }

    @Override
    public int getCurrY() {
        return scroller.getCurrY();
    }

    @Override
    public boolean isFinished() {
        return scroller.isFinished();
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
        // overX and overY pass through unchanged as the distance OverScroller may fling past the
        // min and max bounds.
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY,overX,overY);
        needsInitialScroll=true;
    }

    @Override
    public void forceFinished(boolean finished) {
        scroller.forceFinished(finished);
    }
}
