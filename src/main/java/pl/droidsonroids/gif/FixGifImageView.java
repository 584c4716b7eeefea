/*
 * A GifImageView subclass that adds no behaviour. Its three constructors pass straight to the
 * superclass, so layouts can name this class wherever GifImageView fits.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's GifImageView, used by its layouts for the GIF animations (compass loading and
 * calibration, dice).
 */
public class FixGifImageView extends GifImageView {

    public FixGifImageView(Context context) {
        super(context);
    }

    public FixGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixGifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
