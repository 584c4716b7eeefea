/*
 * Drives an ImageView's image matrix from touch input. onTouch feeds each event to a
 * scale-and-drag detector, which calls back onDrag, onScale and onFling, and to a platform
 * GestureDetector whose double-tap listener handles taps. Each change edits suppMatrix;
 * checkMatrixBounds then shifts it back inside the view, and the product of baseMatrix and
 * suppMatrix is set on the view. Layout changes and new drawables rebuild baseMatrix and reset
 * suppMatrix. Animated zoom and fling run as runnables posted on the view once per frame. Every
 * entry point returns early once the view is gone or cleanup has run.
 */
package com.meizu.flyme.toolbox.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.meizu.flyme.toolbox.widget.photoview.gesture.GestureDetectorFactory;
import com.meizu.flyme.toolbox.widget.photoview.gesture.OnGestureListener;
import com.meizu.flyme.toolbox.widget.photoview.scroller.ScrollerProxy;

import java.lang.ref.WeakReference;

/**
 * Gives an ImageView pinch zoom, drag, fling and double-tap zoom by driving its image matrix.
 * <p>
 * The drawn matrix is the base matrix, which fits the drawable centred in the view, followed by
 * the user's matrix of zoom and pan. The scale reported by getScale is that of the user's matrix,
 * so 1 means fitted. After each change the image is kept centred when smaller than the view and
 * its edges are kept at the view's edges when larger.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    private static final String TAG = "PhotoViewAttacher";

    /**
     * Bounds for the user's scale, relative to the fitted size. setScale refuses targets outside
     * them, and a pinch released below the minimum springs back.
     */
    public static final float DEFAULT_MIN_SCALE = 1.0f;
    public static final float DEFAULT_MAX_SCALE = 3.0f;
    private static final int ZOOM_DURATION = 200;

    /**
     * Records which horizontal image edges sit at the view's edges. checkMatrixBounds sets the
     * value and onDrag reads it. NONE means the image overhangs both sides, LEFT or RIGHT means
     * that edge is flush, and BOTH means the image is no wider than the view.
     */
    private static final int EDGE_NONE = -1;
    private static final int EDGE_LEFT = 0;
    private static final int EDGE_RIGHT = 1;
    private static final int EDGE_BOTH = 2;

    /**
     * Called with the tap position in the photo, each coordinate from 0 to 1.
     */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    /**
     * Called with the tap position in view pixels, for taps outside the photo.
     */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private final Interpolator zoomInterpolator = new AccelerateDecelerateInterpolator();
    private float minScale = DEFAULT_MIN_SCALE;
    private float maxScale = DEFAULT_MAX_SCALE;

    /**
     * getImageView reads through this and returns null once the view is collected or cleanup has
     * cleared it; every method checks for that.
     */
    private WeakReference<ImageView> imageViewRef;
    private GestureDetector tapDetector;
    private com.meizu.flyme.toolbox.widget.photoview.gesture.GestureDetector scaleDragDetector;

    /**
     * baseMatrix fits the drawable and suppMatrix holds zoom and pan. drawMatrix is a buffer that
     * getDrawMatrix reuses for their product. displayRect and matrixValues are also reused, so a
     * caller must not keep getDisplayRect's result across another call.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];

    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;

    /**
     * Last seen bounds of the view, compared in onGlobalLayout. They start at 0, so the first
     * layout with a real size always refits.
     */
    private int ivTop, ivRight, ivBottom, ivLeft;
    private FlingRunnable currentFlingRunnable;
    /**
     * Starts at BOTH, so the parent may intercept drags until the first bounds check says
     * otherwise.
     */
    private int scrollEdge = EDGE_BOTH;

    public PhotoViewAttacher(ImageView imageView) {
        imageViewRef = new WeakReference<>(imageView);
        // This replaces any touch listener the view had before.
        imageView.setOnTouchListener(this);

        ViewTreeObserver observer = imageView.getViewTreeObserver();
        if (observer != null) {
            observer.addOnGlobalLayoutListener(this);
        }

        // The matrix drives the drawing, so the view must not scale the image itself.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);

        Context context = imageView.getContext();
        scaleDragDetector = GestureDetectorFactory.create(context, this);
        // The base listener does nothing with plain gestures; taps are handled only by the
        // double-tap listener set next.
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener());
        tapDetector.setOnDoubleTapListener(new PhotoViewDoubleTapListener(this));

        // Fits whatever drawable the view already has. If the view is not measured yet, the base
        // matrix stays identity until onGlobalLayout sees real bounds.
        update();
    }

    /**
     * Detaches from the view: listeners, the running fling and the view reference are dropped.
     * The attacher does nothing afterwards.
     */
    public void cleanup() {
        if (imageViewRef == null) {
            return;
        }
        ImageView imageView = imageViewRef.get();
        if (imageView != null) {
            ViewTreeObserver observer = imageView.getViewTreeObserver();
            // Removing a listener from an observer that is no longer alive throws
            // IllegalStateException, hence the isAlive check.
            if (observer != null && observer.isAlive()) {
                observer.removeOnGlobalLayoutListener(this);
            }
            imageView.setOnTouchListener(null);
            cancelFling();
        }
        if (tapDetector != null) {
            tapDetector.setOnDoubleTapListener(null);
        }
        photoTapListener = null;
        viewTapListener = null;
        // With the reference null, getImageView returns null and every later call returns early;
        // calling cleanup again does nothing.
        imageViewRef = null;
    }

    public ImageView getImageView() {
        return imageViewRef != null ? imageViewRef.get() : null;
    }

    /**
     * Where the drawable is drawn, in view coordinates; null when there is no drawable.
     */
    public RectF getDisplayRect() {
        // Clamps suppMatrix first, so the returned rect is where the image will be drawn rather
        // than a position beyond the bounds.
        checkMatrixBounds();
        return getDisplayRect(getDrawMatrix());
    }

    public float getMinimumScale() {
        return minScale;
    }

    public float getMaximumScale() {
        return maxScale;
    }

    public float getScale() {
        // The scale is the length of the matrix's first column, which stays correct even if the
        // matrix held a rotation. For example, a matrix scaled by 2 gives sqrt(4 + 0) = 2.
        suppMatrix.getValues(matrixValues);
        float scaleX = matrixValues[Matrix.MSCALE_X];
        float skewY = matrixValues[Matrix.MSKEW_Y];
        return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
    }

    public OnPhotoTapListener getOnPhotoTapListener() {
        return photoTapListener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public OnViewTapListener getOnViewTapListener() {
        return viewTapListener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    /**
     * Zooms to the scale around the focal point, given in view coordinates. A scale outside the
     * minimum and maximum is refused.
     */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        ImageView imageView = getImageView();
        if (imageView == null) {
            return;
        }
        // Example: with the default bounds of 1 to 3, setScale(3.5f, ...) only logs and leaves the
        // image unchanged.
        if (scale < minScale || scale > maxScale) {
            Log.i(TAG, "Scale " + scale + " is outside " + minScale + ".." + maxScale);
            return;
        }
        if (animate) {
            // Animates from the current scale; each step goes through onScale, so it gets the same
            // cap and bounds check as a pinch.
            imageView.post(new AnimatedZoomRunnable(getScale(), scale, focalX, focalY));
        } else {
            // Replaces the whole user matrix, so any pan is dropped before the bounds check
            // recentres the image.
            suppMatrix.setScale(scale, scale, focalX, focalY);
            checkAndDisplayMatrix();
        }
    }

    /**
     * Fits the view's current drawable again and drops any zoom and pan. Called whenever the
     * drawable changes.
     */
    public void update() {
        ImageView imageView = getImageView();
        if (imageView != null) {
            // Through resetMatrix this also drops the current zoom and pan.
            updateBaseMatrix(imageView.getDrawable());
        }
    }

    @Override
    public void onGlobalLayout() {
        ImageView imageView = getImageView();
        if (imageView == null) {
            return;
        }
        // Refit only when the view's bounds changed; other layout passes keep the zoom.
        int top = imageView.getTop();
        int right = imageView.getRight();
        int bottom = imageView.getBottom();
        int left = imageView.getLeft();
        if (top != ivTop || bottom != ivBottom || left != ivLeft || right != ivRight) {
            updateBaseMatrix(imageView.getDrawable());
            ivTop = top;
            ivRight = right;
            ivBottom = bottom;
            ivLeft = left;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        ImageView imageView = getImageView();
        if (imageView == null || imageView.getDrawable() == null) {
            return false;
        }
        boolean handled = false;
        ViewParent parent = v.getParent();
        // getActionMasked strips the pointer index, so secondary pointer events match no case and
        // go straight to the detectors.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The parent may take the gesture back once a drag reaches an edge.
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // A finger touching the image stops a running fling.
                cancelFling();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A pinch that ended below the minimum springs back to it.
                if (getScale() < minScale) {
                    // The spring-back is centred on the middle of the displayed image; handled is
                    // set only when the animation is posted.
                    RectF rect = getDisplayRect();
                    if (rect != null) {
                        v.post(new AnimatedZoomRunnable(getScale(), minScale, rect.centerX(), rect.centerY()));
                        handled = true;
                    }
                }
                break;
        }
        // Both detectors see every event, so one touch sequence can drive drag, pinch and tap
        // recognition together; the result is true if either consumed the event.
        if (scaleDragDetector != null && scaleDragDetector.onTouchEvent(ev)) {
            handled = true;
        }
        if (tapDetector != null && tapDetector.onTouchEvent(ev)) {
            handled = true;
        }
        // Returning false when the view has no drawable lets the event reach the view's own
        // handling.
        return handled;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Drags reported while a pinch is in progress are ignored; only the scale changes.
        if (scaleDragDetector.isScaling()) {
            return;
        }
        ImageView imageView = getImageView();
        if (imageView == null) {
            return;
        }
        // checkMatrixBounds may undo part of this move and refreshes scrollEdge, which is read
        // below.
        suppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();

        // A sideways drag against an edge the image already touches goes back to the parent, so
        // a pager or list around the view can scroll.
        ViewParent parent = imageView.getParent();
        if (parent != null && !scaleDragDetector.isScaling()) {
            // Example: with scrollEdge LEFT the image's left edge is flush, so a rightward drag of
            // at least one pixel goes to the parent, while a leftward drag keeps the touch here.
            if (scrollEdge == EDGE_BOTH
                    || (scrollEdge == EDGE_LEFT && dx >= 1f)
                    || (scrollEdge == EDGE_RIGHT && dx <= -1f)) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        ImageView imageView = getImageView();
        if (imageView == null) {
            return;
        }
        // Each fling replaces the last one; the next ACTION_DOWN cancels it in onTouch.
        currentFlingRunnable = new FlingRunnable(imageView.getContext());
        // Velocities are truncated to int as the scroller takes them; the limits come from the
        // current display rect.
        currentFlingRunnable.fling(getImageViewWidth(imageView), getImageViewHeight(imageView),
                (int) velocityX, (int) velocityY);
        imageView.post(currentFlingRunnable);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        // Zooming in stops at the maximum; zooming out may go below the minimum until the fingers
        // lift.
        if (getScale() < maxScale || scaleFactor < 1f) {
            suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            checkAndDisplayMatrix();
        }
    }

    private void cancelFling() {
        if (currentFlingRunnable != null) {
            currentFlingRunnable.cancelFling();
            currentFlingRunnable = null;
        }
    }

    private Matrix getDrawMatrix() {
        // Base first, then user: the user's zoom and pan act in view coordinates on the already
        // fitted image.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private void checkAndDisplayMatrix() {
        // The matrix is pushed to the view only when a view and a drawable exist.
        if (checkMatrixBounds()) {
            setImageViewMatrix(getDrawMatrix());
        }
    }

    /**
     * Moves the user's matrix so the image is centred on an axis where it is smaller than the view
     * and leaves no gap at the view's edges where it is larger. Returns false when there is
     * nothing to check.
     */
    private boolean checkMatrixBounds() {
        ImageView imageView = getImageView();
        if (imageView == null) {
            return false;
        }
        RectF rect = getDisplayRect(getDrawMatrix());
        if (rect == null) {
            return false;
        }

        float height = rect.height();
        float width = rect.width();
        float deltaX = 0;
        float deltaY = 0;

        int viewHeight = getImageViewHeight(imageView);
        if (height <= viewHeight) {
            // Example: view height 1000 and image height 600 with its top at 100 give deltaY =
            // (1000 - 600) / 2 - 100 = 100, which moves the top to 200 and centres the image.
            deltaY = (viewHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            // The image is taller than the view but its top has moved down, leaving a gap, so it
            // is pulled up flush.
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }

        int viewWidth = getImageViewWidth(imageView);
        if (width <= viewWidth) {
            deltaX = (viewWidth - width) / 2 - rect.left;
            scrollEdge = EDGE_BOTH;
        } else if (rect.left > 0) {
            scrollEdge = EDGE_LEFT;
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
            scrollEdge = EDGE_RIGHT;
        } else {
            scrollEdge = EDGE_NONE;
        }

        // Only suppMatrix changes here; a caller that displays must rebuild the draw matrix
        // afterwards.
        suppMatrix.postTranslate(deltaX, deltaY);
        return true;
    }

    private RectF getDisplayRect(Matrix matrix) {
        ImageView imageView = getImageView();
        if (imageView == null) {
            return null;
        }
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        // Starts from the drawable's intrinsic size and maps it through the matrix into the shared
        // displayRect.
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(displayRect);
        return displayRect;
    }

    private void resetMatrix() {
        suppMatrix.reset();
        // Displays the base matrix alone; the bounds check after it only adjusts suppMatrix for
        // the next display.
        setImageViewMatrix(getDrawMatrix());
        checkMatrixBounds();
    }

    private void setImageViewMatrix(Matrix matrix) {
        ImageView imageView = getImageView();
        if (imageView == null) {
            return;
        }
        // The image matrix is only used in MATRIX mode, so the scale type is restored if something
        // else changed it.
        if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
        }
        imageView.setImageMatrix(matrix);
    }

    /**
     * Fits the drawable into the view, centred, keeping its aspect ratio.
     */
    private void updateBaseMatrix(Drawable drawable) {
        ImageView imageView = getImageView();
        if (imageView == null || drawable == null) {
            return;
        }
        float viewWidth = getImageViewWidth(imageView);
        float viewHeight = getImageViewHeight(imageView);
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();

        baseMatrix.reset();
        // A zero or unknown size on either side leaves the base matrix as identity, so the
        // drawable is drawn at its own size until a later layout refits it.
        if (drawableWidth > 0 && drawableHeight > 0 && viewWidth > 0 && viewHeight > 0) {
            RectF src = new RectF(0, 0, drawableWidth, drawableHeight);
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            // Example: a 2000 by 1000 drawable in a 1000 by 1000 view is scaled by 0.5 to 1000 by
            // 500 and moved down 250 to centre it.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        resetMatrix();
    }

    private static int getImageViewWidth(ImageView imageView) {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private static int getImageViewHeight(ImageView imageView) {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    /**
     * Zooms from one scale to another around a fixed point, one step per animation frame.
     */
    private class AnimatedZoomRunnable implements Runnable {
        private final float focalX;
        private final float focalY;
        private final long startTime;
        private final float zoomStart;
        private final float zoomEnd;

        AnimatedZoomRunnable(float currentZoom, float targetZoom, float focalX, float focalY) {
            this.focalX = focalX;
            this.focalY = focalY;
            startTime = System.currentTimeMillis();
            zoomStart = currentZoom;
            zoomEnd = targetZoom;
        }

        @Override
        public void run() {
            ImageView imageView = getImageView();
            if (imageView == null) {
                return;
            }
            float t = interpolate();
            // Example: zooming from 1 to 3, halfway through the interpolated time the target is 2;
            // at a current scale of 1.5 the step passes 2 / 1.5, about 1.33, to onScale.
            float scale = zoomStart + t * (zoomEnd - zoomStart);
            float deltaScale = scale / getScale();
            onScale(deltaScale, focalX, focalY);
            // Reposts itself each frame until the interpolated time reaches 1.
            if (t < 1f) {
                Compat.postOnAnimation(imageView, this);
            }
        }

        private float interpolate() {
            // Elapsed wall-clock time over the 200 ms duration, clamped to 1 so the last step
            // lands on the target. For example, 100 ms gives 0.5 before interpolation.
            float t = 1f * (System.currentTimeMillis() - startTime) / ZOOM_DURATION;
            t = Math.min(1f, t);
            return zoomInterpolator.getInterpolation(t);
        }
    }

    /**
     * Pans the image with a decelerating scroller until it stops or reaches an edge.
     */
    private class FlingRunnable implements Runnable {
        private final ScrollerProxy scroller;
        private int currentX;
        private int currentY;

        FlingRunnable(Context context) {
            scroller = ScrollerProxy.getScroller(context);
        }

        void cancelFling() {
            // Stops the scroller, so the next run sees isFinished and stops reposting.
            scroller.forceFinished(true);
        }

        /**
         * The scroller works in scroll offsets, the negative of the image's left and top, so the
         * velocities are expected already negated, as the gesture detectors pass them.
         */
        void fling(int viewWidth, int viewHeight, int velocityX, int velocityY) {
            RectF rect = getDisplayRect();
            if (rect == null) {
                return;
            }
            int startX = Math.round(-rect.left);
            int minX, maxX, minY, maxY;
            // Example: an image 1500 wide in a 1000-wide view scrolls over 0 to 500; with its left
            // edge at -200, startX is 200.
            if (viewWidth < rect.width()) {
                minX = 0;
                maxX = Math.round(rect.width() - viewWidth);
            } else {
                // An axis where the image fits gets a range of just its start, so the scroller
                // cannot move it.
                minX = maxX = startX;
            }
            int startY = Math.round(-rect.top);
            if (viewHeight < rect.height()) {
                minY = 0;
                maxY = Math.round(rect.height() - viewHeight);
            } else {
                minY = maxY = startY;
            }
            currentX = startX;
            currentY = startY;
            // Nothing to fling when the image fits the view on both axes.
            if (startX != maxX || startY != maxY) {
                scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
            }
        }

        @Override
        public void run() {
            // Ends the per-frame loop once the fling has finished or was cancelled.
            if (scroller.isFinished()) {
                return;
            }
            ImageView imageView = getImageView();
            if (imageView != null && scroller.computeScrollOffset()) {
                int newX = scroller.getCurrX();
                int newY = scroller.getCurrY();
                // The scroll offset grows as the image moves left, so the image moves by minus the
                // offset change: an offset going from 200 to 250 translates by -50.
                suppMatrix.postTranslate(currentX - newX, currentY - newY);
                // Unlike drags, fling steps skip checkMatrixBounds; the scroller's range keeps the
                // image within its edges.
                setImageViewMatrix(getDrawMatrix());
                currentX = newX;
                currentY = newY;
                // Reposted each frame while computeScrollOffset reports that the fling is still
                // moving.
                Compat.postOnAnimation(imageView, this);
            }
        }
    }
}
