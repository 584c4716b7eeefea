/*
 * Turns one pointer's MotionEvents into drag and fling callbacks on the listener. ACTION_DOWN
 * records the start point and obtains a VelocityTracker. ACTION_MOVE reports deltas once the
 * movement passes the touch slop. ACTION_UP asks the tracker for a velocity and may fling, and
 * ACTION_UP and ACTION_CANCEL recycle the tracker. Positions are read through getActiveX and
 * getActiveY, which a subclass can override to follow another pointer. setListener must run before
 * any drag or fling, because listener is called without a null check.
 */
package com.meizu.flyme.toolbox.widget.photoview.gesture;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class CupcakeGestureDetector implements GestureDetector {
    private VelocityTracker velocityTracker;
    private boolean isDragging;

    /**
     * Position of the down event or of the last delivered drag step. It is package-visible so a
     * subclass can reset it when the tracked pointer changes.
     */
    float lastX;
    float lastY;
    final float touchSlop;
    final float minimumFlingVelocity;
    protected OnGestureListener listener;

    public CupcakeGestureDetector(Context context){
        final ViewConfiguration configuration=ViewConfiguration.get(context);
        minimumFlingVelocity=configuration.getScaledMinimumFlingVelocity();
        touchSlop=configuration.getScaledTouchSlop();
    }

    @Override
    public void setListener(OnGestureListener listener) {
        this.listener=listener;
    }

    float getActiveX(MotionEvent ev){
        return ev.getX();
    }

    float getActiveY(MotionEvent ev){
        return ev.getY();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Each gesture gets a fresh tracker. If none is obtained, the gesture can still
                // drag but the ACTION_UP branch cannot fling.
                velocityTracker = VelocityTracker.obtain();
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                } else {
                    Log.i("CupcakeGestureDetector", "Velocity tracker is null");
                }
                lastX=getActiveX(event);
                lastY=getActiveY(event);
                isDragging=false;
                break;
            case MotionEvent.ACTION_MOVE:
                final float x=getActiveX(event);
                final float y=getActiveY(event);
                final float dx=x-lastX,dy=y-lastY;
                // Until dragging starts, lastX and lastY stay at the down point, so the slop is
                // measured from there. With slop 8, a move of (5,6) from the down point gives 7.8
                // and is ignored. A later move of (6,6) gives 8.5, which starts the drag, and that
                // first onDrag carries the full (6,6).
                if (!isDragging){
                    // Use Pythagoras to see if drag length is larger than
                    // touch slop
                    isDragging = Math.sqrt((dx*dx) + (dy*dy)) >= touchSlop;
                }
                if (isDragging){
                    listener.onDrag(dx,dy);
                    // lastX and lastY advance only on delivered steps, so the deltas add up to the
                    // finger's whole movement since the down point.
                    lastX=x;
                    lastY=y;
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isDragging){
                    if (velocityTracker !=null){
                        lastX=getActiveX(event);
                        lastY=getActiveY(event);

                        velocityTracker.addMovement(event);
                        // 1000 makes the velocity pixels per second, the same unit as the scaled
                        // minimum fling velocity.
                        velocityTracker.computeCurrentVelocity(1000);
                        final float vX=velocityTracker.getXVelocity(),vY=velocityTracker.getYVelocity();
                        // Either axis alone can trigger a fling. With a minimum of 50, vX -30 and
                        // vY 120 give max 120, so onFling receives (30, -120) with both signs
                        // flipped.
                        if (Math.max(Math.abs(vX),Math.abs(vY))>=minimumFlingVelocity){
                            listener.onFling(lastX,lastY,-vX,-vY);
                        }
                    }
                }
                // The tracker is recycled on every up, dragging or not, and nulled so that a later
                // event cannot use the recycled tracker.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker =null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }
        return true;
    }

    @Override
    public boolean isScaling() {
        return false;
    }

}
