/*
 * Animates this frame between an on-screen rect and its full size by running scale, translation
 * and a layout-height animator together in one AnimatorSet. When an animation toward View.VISIBLE
 * starts, a weakly held observer is registered with RenderManager. Render updates increment
 * frameCount, and the second one posts a message through FrameHandler so showPreview runs on the
 * constructing thread's looper. When an animation ends or is cancelled, transforms return to
 * identity, the height returns to fullHeight and frameCount is cleared. Measure and layout
 * meanwhile pin the render view to fullHeight and centre it inside a shorter container.
 */
package com.meizu.flyme.toolbox.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.core.view.animation.PathInterpolatorCompat;

import com.meizu.flyme.toolbox.util.Logger;
import com.meizu.media.renderer.core.RenderManager;

import java.lang.ref.WeakReference;

/**
 * frame around a MirrorPreviewRenderView that animates between a given rect and its full size;
 * state View.VISIBLE expands from the rect and becomes visible only after the render view has
 * produced two frames, any other state shrinks into the rect.
 */
public class MirrorPreviewContainer extends FrameLayout {
    /**
     * One curve shared by all five animators, applied through the set.
     */
    private static final Interpolator interpolator = PathInterpolatorCompat.create(0f, 0.33f, 0.2f, 1.0f);
    private RenderFrameObserver renderObserver;
    private MirrorPreviewRenderView renderView;
    private AnimationListener listener;
    /**
     * The state of the latest animation, recorded when that animation starts rather than when
     * animateTo is called.
     */
    private int state;
    private AnimatorSet animatorSet;
    /**
     * Render updates counted since the last animation end.
     */
    private int frameCount = 0;
    /**
     * Created on the constructing thread, so showPreview runs on that looper whatever thread
     * delivers the render updates.
     */
    private FrameHandler frameHandler = new FrameHandler(this);
    /**
     * Largest container height seen; both animation directions use it as the expanded height, and
     * the end handler restores it.
     */
    private int fullHeight;

    public MirrorPreviewContainer(Context context) {
        this(context, null);
    }

    public MirrorPreviewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MirrorPreviewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // The observer lives as long as the container but is registered only after a VISIBLE
        // animation starts.
        renderObserver = new RenderFrameObserver(this);
        renderView = new MirrorPreviewRenderView(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(renderView, lp);
    }

    private void onFrameRendered() {
        ++frameCount;
        // Only exactly the second frame posts; later frames do not post again until the count is
        // reset. If the animation ends before two frames arrive, counting restarts from zero.
        if (frameCount == 2 && state == View.VISIBLE) {
            frameHandler.postShow();
        }
    }

    private void showPreview() {
        // Called from FrameHandler; the observer is removed only if the latest animation still
        // targets VISIBLE.
        setVisibility(View.VISIBLE);
        if (state == View.VISIBLE) {
            RenderManager.getInstance().removeObserver(renderObserver);
        }
    }

    public MirrorPreviewRenderView getMirrorPreviewRenderView() {
        return renderView;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes an observer that may still be registered when the view leaves the window.
        RenderManager.getInstance().removeObserver(renderObserver);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int containerHeight = this.getMeasuredHeight();
        int renderHeight = renderView.getMeasuredHeight();
        int renderWidth = renderView.getMeasuredWidth();
        // When the pinned render height exceeds the container's, the render view moves up by half
        // the excess, e.g. 1920 inside 1080 gives top = -420, so both share a centre.
        if (renderHeight > containerHeight) {
            int top = -((renderHeight - containerHeight) / 2);
            renderView.layout(0, top, renderWidth, top + renderHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        int h = getHeight();
        LayoutParams lp = (LayoutParams) renderView.getLayoutParams();
        // getHeight() is 0 before the first layout, so this is skipped then. Afterwards the render
        // view height is pinned to the largest container height seen, replacing MATCH_PARENT, and
        // does not shrink while the container height is animated.
        if (h > 0 && (lp.height == LayoutParams.MATCH_PARENT || lp.height < h)) {
            // super has already measured the children, so these params take effect from the next
            // measure pass.
            lp.height = h;
            lp.width = w;
            fullHeight = h;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeping the maximum stops a collapse in progress from lowering the expanded height.
        fullHeight = Math.max(getHeight(), fullHeight);
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    private void cancelAnimation() {
        if (animatorSet != null && animatorSet.isRunning()) {
            // Cancelling fires the set's end callback, which resets transforms and height for the
            // previous animation.
            animatorSet.cancel();
        }
    }

    public void animateTo(final int state, Rect rect) {
        // This must come first, because the cancelled animation's end handler would otherwise wipe
        // out the start values set below.
        cancelAnimation();

        int cx = (rect.left + rect.right) / 2;
        int cy = (rect.top + rect.bottom) / 2;

        // The collapsed height keeps the rect's aspect ratio at the container width, and scale
        // maps that width onto the rect. For a 1080x1920 container and a square rect at
        // 100,200-640,740: scale 0.5, transX 370 - 540 = -170, transY 470 - 960 = -490, collapsed
        // height 1080.
        float scaleRatio = (float) (rect.width()) / (float) (rect.height());
        int w0 = getMeasuredWidth();
        int h0 = getMeasuredHeight();
        float scale = rect.width() / (float) (w0);
        int x0 = w0 / 2;
        int y0 = h0 / 2;

        int transX = cx - x0;
        int transY = cy - y0;

        int fromH = 0;
        int toH = 0;

        PropertyValuesHolder animate_scaleX;
        PropertyValuesHolder animate_scaleY;
        PropertyValuesHolder animate_transX;
        PropertyValuesHolder animate_transY;
        if (state == View.VISIBLE) {
            // A zero-height rect makes scaleRatio infinite and the collapsed height 0.
            fromH = (int) (w0 / scaleRatio);
            toH = fullHeight;
            // the height starts collapsed with its top edge fixed, so its centre starts fromH / 2
            // below the top, not h0 / 2; the extra translation puts it over the rect centre.
            transY += (h0 - fromH) / 2;
            // With fullHeight 1920, the example's transY becomes -490 + (1920 - 1080) / 2 = -70;
            // these start values are applied at once so the first frame already shows the
            // collapsed position.
            setTranslationX(transX);
            setTranslationY(transY);

            setScaleX(scale);
            setScaleY(scale);

            animate_scaleX = PropertyValuesHolder.ofFloat("scaleX", scale, 1f);
            animate_scaleY = PropertyValuesHolder.ofFloat("scaleY", scale, 1f);
            animate_transX = PropertyValuesHolder.ofFloat("translationX", transX, 0f);
            animate_transY = PropertyValuesHolder.ofFloat("translationY", transY, 0f);
        } else {
            // The collapse runs from fullHeight down to the rect-shaped height and applies the
            // same centre correction, using fullHeight.
            fromH = fullHeight;
            toH = (int) (w0 / scaleRatio);
            transY += (fromH - toH) / 2;

            animate_scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, scale);
            animate_scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, scale);
            animate_transX = PropertyValuesHolder.ofFloat("translationX", 0f, transX);
            animate_transY = PropertyValuesHolder.ofFloat("translationY", 0f, transY);
        }

        final ObjectAnimator scaleXAnim = ObjectAnimator.ofPropertyValuesHolder(this,
                animate_scaleX);
        final ObjectAnimator scaleYAnim = ObjectAnimator.ofPropertyValuesHolder(this,
                animate_scaleY);
        final ObjectAnimator transXAnim = ObjectAnimator.ofPropertyValuesHolder(this,
                animate_transX);
        final ObjectAnimator transYAnim = ObjectAnimator.ofPropertyValuesHolder(this,
                animate_transY);
        // Height is animated through the layout params, so each frame triggers a new layout while
        // onMeasure keeps the render view at its pinned size.
        final ValueAnimator heightAnim = ValueAnimator.ofInt(fromH, toH);
        heightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int h = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = getLayoutParams();
                lp.height = h;
                setLayoutParams(lp);
            }

        });
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnim, scaleYAnim, transXAnim, transYAnim, heightAnim);
        animatorSet.setDuration(250);
        animatorSet.setInterpolator(interpolator);
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // state is the animateTo argument captured here, not the field, so a later call
                // cannot change what this callback reports.
                onPreviewAnimationEnd(state);
            }

            @Override
            public void onAnimationStart(final Animator animation) {
                onPreviewAnimationStart(state);
            }
        });
        animatorSet.start();
    }

    private void onPreviewAnimationStart(int state) {
        // Recording the state here means onFrameRendered compares against the animation that
        // actually started.
        this.state = state;
        if (state == View.VISIBLE) {
            // Collapse animations never register, so they never count frames.
            RenderManager.getInstance().addObserver(renderObserver);
        }
        if (listener != null) {
            listener.onAnimationStart(state);
        }
    }

    /**
     * Runs on both completion and cancel. The listener hears first, then the frame is put back at
     * full size and position whichever direction ran.
     */
    private void onPreviewAnimationEnd(int state) {
        if (listener != null) {
            listener.onAnimationEnd(state);
        }

        setTranslationX(0f);
        setTranslationY(0f);

        setScaleX(1f);
        setScaleY(1f);

        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = fullHeight;
        setLayoutParams(lp);
        // The next VISIBLE animation then needs two fresh frames.
        frameCount = 0;
    }

    public boolean isAnimating() {
        return animatorSet != null && animatorSet.isRunning();
    }

    /**
     * Both callbacks receive the state that was passed to animateTo.
     */
    public interface AnimationListener {
        void onAnimationStart(int state);

        void onAnimationEnd(int state);
    }

    /**
     * Holds the container weakly, so RenderManager's registration alone does not keep it
     * reachable.
     */
    private static class RenderFrameObserver implements RenderManager.IRenderObserver {
        private WeakReference<MirrorPreviewContainer> containerRef;

        RenderFrameObserver(MirrorPreviewContainer container) {
            containerRef = new WeakReference<>(container);
        }

        @Override
        public void update() {
            MirrorPreviewContainer container = containerRef.get();
            if (container != null) {
                container.onFrameRendered();
            }
        }

    }

    /**
     * Also weak, so a queued message does not keep the container reachable; if the container has
     * been collected, the message does nothing.
     */
    private static class FrameHandler extends Handler {
        private WeakReference<MirrorPreviewContainer> containerRef;

        public FrameHandler(MirrorPreviewContainer container) {
            containerRef = new WeakReference<>(container);
        }

        public void postShow() {
            // Code 1 is the only message code handled.
            sendEmptyMessage(1);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 1) {
                    MirrorPreviewContainer container = containerRef.get();
                    if (container != null) {
                        container.showPreview();
                    }
                }
            } catch (Exception e) {
                Logger.logError("MirrorPreviewContainer", "Fail to open the camera.");
            }
        }
    }
}
