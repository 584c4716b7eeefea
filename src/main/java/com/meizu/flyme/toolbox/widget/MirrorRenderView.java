/*
 * Shows a camera preview through the filter that a MirrorEffect names, drawn by the renderer
 * library's RenderView. When the render view is created, onRenderViewCreated builds a
 * PreviewFilterRender whose texture vertices follow cameraOrientation, fetches the effect's
 * filter, lets the effect set its parameters and installs the result. setMirrorEffect must be
 * called before that callback, since the callback dereferences mirrorEffect.
 */
package com.meizu.flyme.toolbox.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.meizu.flyme.toolbox.model.MirrorEffect;
import com.meizu.media.renderer.filter.Filter;
import com.meizu.media.renderer.filter.FilterFactory;
import com.meizu.media.renderer.render.PreviewFilterRender;
import com.meizu.media.renderer.views.RenderView;

/**
 * 镜子特效PreviewRender View
 */
public class MirrorRenderView extends RenderView implements RenderView.RenderViewListener {

    /**
     * Used only when onRenderViewCreated builds the render, so a change made afterwards does not
     * reach a render that already exists.
     */
    private int cameraOrientation = 270; //预览的旋转角度

    private MirrorEffect mirrorEffect;

    public MirrorRenderView(Context context) {
        this(context, null);
    }

    public MirrorRenderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MirrorRenderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Without this registration onRenderViewCreated is never called and no render is installed.
     */
    public void bindRenderListener() {
        setRenderViewListener(this);
    }

    @Override
    public void onRenderViewCreated() {
        PreviewFilterRender previewRender = new PreviewFilterRender();
        previewRender.setTexVertices(PreviewFilterRender.getVertices(cameraOrientation));
        Filter mirrorFilter = FilterFactory.getInstance().getFilter(null, mirrorEffect.getFilterType());
        // The effect sets its parameters before the filter is attached, so the first preview frame
        // already uses them.
        mirrorEffect.sendPreviewParameters(mirrorFilter);
        previewRender.setFilter(mirrorFilter);
        setRender(previewRender);
    }

    @Override
    public void onRenderViewDestroy() {

    }

    public void setCameraInfoOrientation(int cameraInfoOrientation) {
        this.cameraOrientation = cameraInfoOrientation;
    }

    public void setMirrorEffect(MirrorEffect mirrorEffect) {
        this.mirrorEffect = mirrorEffect;
    }
}
