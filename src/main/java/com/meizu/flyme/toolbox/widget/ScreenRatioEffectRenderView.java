/*
 * Measures its width as the height it is given times the screen's width-to-height ratio, always
 * with an exact spec, so the view keeps the screen's shape; everything else comes from
 * MirrorRenderView.
 */
package com.meizu.flyme.toolbox.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

public class ScreenRatioEffectRenderView extends MirrorRenderView {

  private float aspectRatio;

  public ScreenRatioEffectRenderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    DisplayMetrics dm = getResources().getDisplayMetrics();
    aspectRatio = dm.widthPixels / (float) dm.heightPixels;
  }

  @SuppressLint("LongLogTag")
  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    // Example: a 1080×2400 screen gives 0.45, so a height of 1000 px yields a width of 450. The
    // cast truncates any fraction.
    int widthSize = (int) (heightSize * aspectRatio);
    int widthMode = MeasureSpec.EXACTLY;
    widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, widthMode);
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
