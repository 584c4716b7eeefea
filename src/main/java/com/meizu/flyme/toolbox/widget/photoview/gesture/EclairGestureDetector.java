/*
 * Extends the single-pointer detector to multi-touch by following one active pointer id through
 * the gesture. onTouchEvent updates that id from the masked action, turns it into a pointer index
 * for the current event, and then hands the event to the parent. The parent reads positions
 * through the getActiveX and getActiveY overrides, which use that index.
 */
package com.meizu.flyme.toolbox.widget.photoview.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;

import com.meizu.flyme.toolbox.widget.photoview.Compat;

/**
 *  API 5 及以上的代理，可处理多手指接触事件
 */
@TargetApi(5)
public class EclairGestureDetector extends CupcakeGestureDetector{
    /**
     * -1 means no active pointer. The id is taken from pointer 0 on down and cleared on up or
     * cancel.
     */
    private int activePointerId= -1;
    /** Denotes the primary pointer, whichever it is */

    private int activePointerIndex=0;

    public EclairGestureDetector(Context context){
        super(context);
    }

    @Override
    float getActiveX(MotionEvent ev) {
        // If the stored index does not fit this event, the indexed getter throws and the catch
        // falls back to the first pointer.
        try {
            return ev.getX(activePointerIndex);
        }catch (Exception e){
            return ev.getX();
        }
    }

    @Override
    float getActiveY(MotionEvent ev) {
        try {
            return ev.getY(activePointerIndex);
        }catch (Exception e){
            return ev.getY();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK){

            case MotionEvent.ACTION_DOWN:
                activePointerId=event.getPointerId(0);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                activePointerId = -1;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                final int pointerIndex=Compat.getPointerIndex(event.getAction());
                final int pointerId=event.getPointerId(pointerIndex);
                if (pointerId == activePointerId){
                    //This was our active pointer going up. Choose a new
                    //active pointer and adjust accordingly
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newPointerIndex);
                    lastX = event.getX(newPointerIndex);
                    lastY = event.getY(newPointerIndex);
                }
                break;
        }
        // This runs before super so the parent reads the pointer chosen above. With no active id,
        // it looks up id 0.
        activePointerIndex=event.findPointerIndex(activePointerId!=-1?activePointerId:0);
        return super.onTouchEvent(event);
    }
}
