// Stand-in for the device maker's com.meizu.common.renderer.drawable RenderDrawable: a panel
// background in one colour. The maker blurs what lies behind it; here an enabled effect draws the
// colour slightly see-through instead.
package com.meizu.common.renderer.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.meizu.common.renderer.effect.EffectRenderer;

public class RenderDrawable extends Drawable {
    /** Alpha used while the effect is on, so the content behind shows a little. */
    private static final int EFFECT_ALPHA = 0xE6;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mColor = 0xFF000000;
    private boolean mEffectEnabled;
    private int mAlpha = 0xFF;

    /** Takes an RGB colour; its alpha byte is ignored, so 0x0A0A0A is an opaque near-black. */
    public void setColor(int color) {
        mColor = color | 0xFF000000;
        invalidateSelf();
    }

    public void setEffectEnabled(boolean enabled) {
        mEffectEnabled = enabled;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        int alpha = mEffectEnabled && EffectRenderer.isInitialized() ? EFFECT_ALPHA : 0xFF;
        mPaint.setColor(mColor);
        mPaint.setAlpha(alpha * mAlpha / 0xFF);
        canvas.drawRect(getBounds(), mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return mEffectEnabled || mAlpha < 0xFF ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE;
    }
}
