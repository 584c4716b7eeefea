package com.meizu.flyme.toolbox.widget.photoview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoViewDoubleTapListener implements GestureDetector.OnDoubleTapListener {

	private PhotoViewAttacher attacher;

	public PhotoViewDoubleTapListener(PhotoViewAttacher attacher) {
		setAttacher(attacher);
	}

	private void setAttacher(PhotoViewAttacher attacher) {
		this.attacher = attacher;
	}

	@Override
	public boolean onDoubleTap(MotionEvent ev) {
	    // Without an attacher the double tap is left unconsumed.
	    if(attacher == null) return false;
		try {
			float scale = attacher.getScale();
			float x = ev.getX();
			float y = ev.getY();

			// Below the minimum scale or at the maximum the image zooms to the minimum, otherwise
			// to the maximum. The zoom is centred on the tap point and animated. An animated zoom
			// ends within float rounding of its target (2.9999998 for 3), hence the 0.01 margin.
			if (scale < attacher.getMinimumScale() || scale >= attacher.getMaximumScale() - 0.01f) {
				attacher.setScale(attacher.getMinimumScale(), x, y, true);
			} else {
				attacher.setScale(attacher.getMaximumScale(), x, y, true);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// ignored
		}

		// The tap is consumed even when setScale threw.
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
	    if(attacher == null) return false;
		ImageView imageView = attacher.getImageView();

		if (null != imageView && null != attacher.getOnPhotoTapListener()) {
			final RectF displayRect = attacher.getDisplayRect();

			if (null != displayRect) {
				final float x = e.getX(), y = e.getY();

				// Check to see if the user tapped on the photo
				if (displayRect.contains(x, y)) {

					// Normalised tap position within the photo, from 0 to 1. For example, x 150
					// with left 100 and width 200 gives 0.25.
					float xResult = (x - displayRect.left)
							/ displayRect.width();
					float yResult = (y - displayRect.top)
							/ displayRect.height();

					attacher.getOnPhotoTapListener().onPhotoTap(imageView,
							xResult, yResult);
					return true;
				}
			}
		}
        // Reached only when the photo tap did not apply. It gets raw view coordinates, and
        // imageView may be null here.
        if (null != attacher.getOnViewTapListener()) {
            attacher.getOnViewTapListener().onViewTap(imageView, e.getX(), e.getY());
        }
		return false;
	}
}
