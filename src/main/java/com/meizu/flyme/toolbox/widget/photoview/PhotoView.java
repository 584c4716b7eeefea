/*
 * ImageView subclass that owns a PhotoViewAttacher for zoom and pan, with the MATRIX scale type so
 * that the attacher's matrix is what gets drawn. Every image setter asks the attacher to refit the
 * new drawable. The attacher is cleaned up and dropped on detach and rebuilt on the next attach.
 * Both of the attacher's tap callbacks, on the photo and beside it, feed one OnPhotoTapListener.
 */
package com.meizu.flyme.toolbox.widget.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView whose picture can be pinched, dragged, flung and double-tapped, through a
 * PhotoViewAttacher. A single tap anywhere on the view is reported to the OnPhotoTapListener.
 */
public class PhotoView extends ImageView implements PhotoViewCallback {

    /**
     * Told of every confirmed single tap, on the photo or beside it.
     */
    public interface OnPhotoTapListener {
        void onPhotoTap();
    }

    private PhotoViewAttacher attacher;
    /**
     * While this is null, taps are ignored; it is set through setOnEventActionListener.
     */
    private OnPhotoTapListener eventActionListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The attacher also sets MATRIX when it is built; setting it here first covers the view
        // before that happens.
        super.setScaleType(ScaleType.MATRIX);
        // Built in the constructor so images set right after construction are fitted;
        // onAttachedToWindow builds one only when none exists.
        initAttacher();
    }

    public void setOnEventActionListener(OnPhotoTapListener listener) {
        eventActionListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The ImageView constructor sets a drawable from XML before the attacher exists.
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view detached and attached again gets a new attacher.
        if (attacher == null) {
            initAttacher();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (attacher != null) {
            // cleanup removes the layout and touch listeners and stops any fling. Clearing the
            // field lets the next attach build a fresh attacher.
            attacher.cleanup();
            attacher = null;
        }
        super.onDetachedFromWindow();
    }

    private void initAttacher() {
        // The attacher registers itself as this view's touch listener and layout listener in its
        // constructor.
        attacher = new PhotoViewAttacher(this);
        attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // The tap coordinates are dropped; the listener only learns that a tap happened.
                notifyTap();
            }
        });
        attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                notifyTap();
            }
        });
    }

    private void notifyTap() {
        if (eventActionListener != null) {
            eventActionListener.onPhotoTap();
        }
    }
}
