/*
 * Shows a renderer's output in a TextureView and ties the renderer's life to the surface's. init
 * registers the view as its own surface listener, so it must run before the surface becomes
 * available or no callbacks arrive. When the surface appears, the view joins the RenderManager
 * observers and initializes its RendererCore, starting it with the shared core only in dynamic
 * mode. On destruction it leaves the observers, stops a dynamic core and releases it. Frames come
 * from update(), which renders only in dynamic mode while the view is active.
 */
package com.meizu.media.renderer.views;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.meizu.media.renderer.core.RenderManager;
import com.meizu.media.renderer.core.RendererCore;
import com.meizu.media.renderer.render.BaseRender;

public class RenderView
        extends TextureView
        implements TextureView.SurfaceTextureListener,
        RenderManager.IRenderObserver {
    /**
     * Gates update(); false until init() sets it, then changed by setActivated().
     */
    protected boolean mIsActivateRender;
    /**
     * Passed to mRendererCore.startup() each time dynamic rendering starts; null until init().
     */
    protected RendererCore mSharedCore;
    protected final RendererCore mRendererCore = new RendererCore();
    protected RenderViewListener mListener;
    /**
     * Either RENDER_MODE_TYPE_NORMAL or RENDER_MODE_TYPE_DYNAMIC; only dynamic mode starts the
     * core and lets update() render.
     */
    protected int mRenderModeType = RENDER_MODE_TYPE_NORMAL;

    public RenderView(Context context) {
        super(context);
    }

    public RenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RendererCore getRendererCore() {
        return mRendererCore;
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return mRendererCore.getSurfaceTexture();
    }

    public void init(RendererCore sharedCore) {
        mSharedCore = sharedCore;
        setSurfaceTextureListener(this);
        mIsActivateRender = true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        RenderManager.getInstance().addObserver(this);
        mRendererCore.init(surface, width, height);
        if (mRenderModeType == RENDER_MODE_TYPE_DYNAMIC) {
            mRendererCore.startup(mSharedCore);
        }
        if (mListener != null) {
            mListener.onRenderViewCreated();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        mRendererCore.setSceneSize(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        RenderManager.getInstance().removeObserver(this);
        if (mListener != null) {
            mListener.onRenderViewDestroy();
        }
        if (mRenderModeType == RENDER_MODE_TYPE_DYNAMIC) {
            mRendererCore.stop();
        }
        mRendererCore.release();
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public void removeSurfaceTextureListener() {
        setSurfaceTextureListener(null);
    }

    @Override
    public void setActivated(boolean activated) {
        // Overrides View.setActivated without calling super, so only the render gate changes, not
        // the view's activated state.
        mIsActivateRender = activated;
    }

    public void setRender(BaseRender render) {
        mRendererCore.setRender(render);
    }

    public void setRenderModeType(int modeType) {
        if (mRenderModeType != modeType) {
            mRenderModeType = modeType;
            // If the core is not running, the new mode only takes effect at the next
            // onSurfaceTextureAvailable; for example, going from NORMAL to DYNAMIC while running
            // calls startup(mSharedCore) at once.
            if (mRendererCore.isRunning()) {
                switch (mRenderModeType) {
                    case RENDER_MODE_TYPE_DYNAMIC:
                        mRendererCore.startup(mSharedCore);
                        break;
                    case RENDER_MODE_TYPE_NORMAL:
                        mRendererCore.stop();
                        break;
                }
            }
        }
    }

    public void setRenderViewListener(RenderViewListener listener) {
        mListener = listener;
    }

    @Override
    public void update() {
        if (mRenderModeType == RENDER_MODE_TYPE_DYNAMIC && mIsActivateRender) {
            mRendererCore.update();
        }
    }

    public interface RenderViewListener {
        void onRenderViewCreated();

        void onRenderViewDestroy();
    }

    public static final int RENDER_MODE_TYPE_NORMAL = 0x01;
    public static final int RENDER_MODE_TYPE_DYNAMIC = 0x02;
}
