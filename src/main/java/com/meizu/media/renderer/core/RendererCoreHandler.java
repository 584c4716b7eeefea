/*
 * Runs all EGL and GL work on a single looper thread. Public methods post messages, and
 * handleMessage dispatches them to create the EGL context and window surface, draw a frame through
 * the current BaseRender, or tear everything down. Synchronous sends close a ConditionVariable and
 * block until handleMessage opens it, so the caller sees the effect of its own message. Render
 * messages are posted without waiting. setRender only records the requested render, and doRender
 * swaps it in on the next frame. Exceptions thrown while handling a message are printed, not
 * passed on.
 */
package com.meizu.media.renderer.core;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meizu.media.renderer.render.BaseRender;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class RendererCoreHandler extends Handler {

    /**
     * These are EGL standard values that EGL10 does not define. The context attribute requests an
     * OpenGL ES 2.0 context, and the bit restricts configs to ones that can render ES 2.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 0x0004;
    /**
     * Message codes; they only need to be distinct from each other.
     */
    private static final int MSG_GET_SURFACE_TEXTURE = 6;
    private static final int MSG_INIT_SCENE_WINDOW = 1;
    private static final int MSG_RENDER = 4;
    private static final int MSG_SET_SCENE_WINDOW_SIZE = 2;
    private static final int MSG_START_RENDER = 3;
    private static final int MSG_STOP_RENDER = 5;

    private EGL10 mEGL;
    private EGLDisplay mEGLDisplay = EGL10.EGL_NO_DISPLAY;
    private EGLContext mEGLContext = EGL10.EGL_NO_CONTEXT;
    private EGLSurface mEGLSurface = EGL10.EGL_NO_SURFACE;

    /**
     * Set by a start message and cleared by a stop message. It makes repeated starts and stops
     * no-ops, and render messages that arrive while stopped are dropped.
     */
    private boolean mIsRendering = false;
    private SurfaceTexture mSceneWindow;
    private int mSceneWindowWidth;
    private int mSceneWindowHeight;

    /**
     * mNewRender is the render requested by setRender, and mBaseRender is the one in use on the GL
     * thread. mIsInitBaseRender records whether onCreated has run for mBaseRender. mIsSizeChanged
     * asks for one onSizeChanged call on the next frame.
     */
    private BaseRender mBaseRender = null;
    private BaseRender mNewRender = null;
    private boolean mIsInitBaseRender = false;
    private boolean mIsSizeChanged = false;

    /**
     * Camera preview texture, created on demand by getSurfaceTexture and released with the EGL
     * objects.
     */
    private SurfaceTexture mSurfaceTexture;

    /**
     * Closed before each synchronous send and opened in handleMessage's finally, so a caller
     * resumes even if the message throws. A queued asynchronous render does not open it, so a
     * caller waits for its own message.
     */
    private final ConditionVariable mEGLThreadBlockVar = new ConditionVariable();
    /**
     * Requires configs that can render ES 2 with at least 8 bits per color channel. Alpha, depth
     * and stencil are left unspecified.
     */
    private final int[] CONFIG_SPEC = new int[] {
            EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
            EGL10.EGL_RED_SIZE, 8,
            EGL10.EGL_GREEN_SIZE, 8,
            EGL10.EGL_BLUE_SIZE, 8,
            EGL10.EGL_NONE
    };

    public class SceneSize {

        int width;
        int height;

        public SceneSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public RendererCoreHandler(Looper looper) {
        super(looper);
    }

    /**
     * Find a compatible EGLConfig
     */
    private EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        // eglChooseConfig is called twice. The first call passes no array and only counts the
        // matches, and the second fills an array of that size. The first match is used.
        final int[] num_config = new int[1];
        if (!egl.eglChooseConfig(display, CONFIG_SPEC, null, 0, num_config)) {
            throw new IllegalArgumentException("eglChooseConfig failed");
        }

        final int numConfigs = num_config[0];
        if (numConfigs <= 0) {
            throw new IllegalArgumentException("No configs match configSpec");
        }

        final EGLConfig[] configs = new EGLConfig[numConfigs];
        if (!egl.eglChooseConfig(display, CONFIG_SPEC, configs, numConfigs, num_config)) {
            throw new IllegalArgumentException("eglChooseConfig#2 failed");
        }

        return configs[0];
    }

    /**
     * GL texture names need a current context, so this runs only from the surface-texture message
     * while rendering. The texture name and its SurfaceTexture are also published to the shared
     * RendererContext.
     */
    private void doCreateSurfaceTexture() {
        int[] textures = new int[1];

        GLES20.glGenTextures(textures.length, textures, 0);
        mSurfaceTexture = new SurfaceTexture(textures[0]);
        RenderManager.getInstance().getRendererContext().setCameraPreviewTexture(textures[0], mSurfaceTexture);
    }

    /**
     * Must run after the scene window message, because the window surface is built on
     * mSceneWindow. The context is made current on this looper thread and stays current, so
     * doRender can issue GL calls without binding it again.
     */
    private void doInitGL(EGLContext sharedEGLContext) {
        mEGL = (EGL10) EGLContext.getEGL();
        mEGLDisplay = mEGL.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        if (mEGLDisplay == EGL10.EGL_NO_DISPLAY) {
            throw new RenderCoreHandlerException("eglGetDisplay failed");
        }

        int[] version = new int[2];
        if (!mEGL.eglInitialize(mEGLDisplay, version)) {
            throw new RenderCoreHandlerException("eglInitialize failed");
        }

        int[] contextAttrs = new int[] {
                EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL10.EGL_NONE
        };

        EGLConfig config = chooseConfig(mEGL, mEGLDisplay);

        // A null shared context means no sharing. This also covers a shared core that was stopped
        // and left its context field null.
        if (sharedEGLContext == null) {
            sharedEGLContext = EGL10.EGL_NO_CONTEXT;
        }

        mEGLContext = mEGL.eglCreateContext(mEGLDisplay, config, sharedEGLContext, contextAttrs);
        if (mEGLContext == null || mEGLContext == EGL10.EGL_NO_CONTEXT) {
            throw new RenderCoreHandlerException("failed to createContext");
        }

        mEGLSurface = mEGL.eglCreateWindowSurface(mEGLDisplay, config, mSceneWindow, null);
        if (mEGLSurface == null || mEGLSurface == EGL10.EGL_NO_SURFACE) {
            throw new RenderCoreHandlerException("failed to createWindowSurface");
        }

        if (!mEGL.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext)) {
            throw new RenderCoreHandlerException("failed to eglMakeCurrent");
        }
    }

    /**
     * The render gets onDestroyed while its context is still current, so it can free its GL
     * objects. Clearing both render fields means a render must be set again after a restart.
     */
    private void doReleaseGL() {
        if (mBaseRender != null) {
            mBaseRender.onDestroyed();
        }

        mBaseRender = null;
        mNewRender = null;
        mIsInitBaseRender = false;
        mIsSizeChanged = false;

        mEGL.eglMakeCurrent(mEGLDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        mEGL.eglDestroySurface(mEGLDisplay, mEGLSurface);
        mEGL.eglDestroyContext(mEGLDisplay, mEGLContext);
        mEGL.eglTerminate(mEGLDisplay);

        // After release these fields are null rather than the EGL_NO_ constants, so getEGLContext
        // returns null until the next start.
        mEGLSurface = null;
        mEGLContext = null;
        mEGLDisplay = null;

        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
    }

    /**
     * A render swapped in through setRender is set up lazily. The old one gets onDestroyed, and
     * the new one gets onCreated with the current size before its first frame. For example, if the
     * size changes to 1080x720 before that first frame, onCreated receives 1080x720 and the
     * pending size flag is dropped. onSizeChanged runs only for changes made after that.
     */
    private void doRender() {
        if (mBaseRender != mNewRender) {
            if (mBaseRender != null) {
                mBaseRender.onDestroyed();
            }

            mBaseRender = mNewRender;
            mIsInitBaseRender = false;
        }

        if (mBaseRender != null) {
            if (!mIsInitBaseRender) {
                mIsInitBaseRender = true;
                mIsSizeChanged = false;
                mBaseRender.onCreated(mSceneWindowWidth, mSceneWindowHeight);
            }

            if (mIsSizeChanged) {
                mIsSizeChanged = false;
                mBaseRender.onSizeChanged(mSceneWindowWidth, mSceneWindowHeight);
            }

            // Buffers are swapped only when onRender reports that it drew, so a false return
            // leaves the surface unswapped.
            if (mBaseRender.onRender()) {
                mEGL.eglSwapBuffers(mEGLDisplay, mEGLSurface);
            }
        }
    }

    /**
     * Read on the caller's thread without going through the looper. It is EGL_NO_CONTEXT before
     * the first start and null after a stop.
     */
    public EGLContext getEGLContext() {
        return mEGLContext;
    }

    /**
     * Blocks while the GL thread creates a SurfaceTexture, once per start; later calls get the
     * same one. If nothing is rendering and none exists, the scene window is returned instead.
     */
    public SurfaceTexture getSurfaceTexture() {
        sendMessageSync(MSG_GET_SURFACE_TEXTURE);

        return (mSurfaceTexture != null)? mSurfaceTexture : mSceneWindow;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case MSG_INIT_SCENE_WINDOW: {
                    mSceneWindow = (SurfaceTexture) msg.obj;
                    break;
                }

                case MSG_SET_SCENE_WINDOW_SIZE: {
                    SceneSize size = (SceneSize) msg.obj;

                    // Only a real change sets the flag, so sending the same size again costs no
                    // onSizeChanged call.
                    if (mSceneWindowWidth != size.width || mSceneWindowHeight != size.height) {
                        mSceneWindowWidth = size.width;
                        mSceneWindowHeight = size.height;
                        mIsSizeChanged = true;
                    }
                    break;
                }

                case MSG_START_RENDER: {
                    // A second start while rendering is ignored, so the shared context from the
                    // first start is kept.
                    if (!mIsRendering) {
                        mIsRendering = true;
                        doInitGL((EGLContext) msg.obj);
                    }
                    break;
                }

                case MSG_RENDER: {
                    if (mIsRendering) {
                        doRender();
                    }
                    break;
                }

                case MSG_STOP_RENDER: {
                    if (mIsRendering) {
                        doReleaseGL();
                        mIsRendering = false;
                    }
                    break;
                }

                case MSG_GET_SURFACE_TEXTURE: {
                    if (mIsRendering && mSurfaceTexture == null) {
                        doCreateSurfaceTexture();
                    }
                    break;
                }

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (msg.what != MSG_RENDER) {
                mEGLThreadBlockVar.open();
            }
        }
    }

    /**
     * Both sends wait, so the window and its size are set before init returns and before any start
     * message, which doInitGL relies on.
     */
    public void initSceneWindow(SurfaceTexture sceneWindow, int sceneWindowWidth, int sceneWindowHeight) {
        sendMessageSync(MSG_INIT_SCENE_WINDOW, sceneWindow);
        sendMessageSync(MSG_SET_SCENE_WINDOW_SIZE, new SceneSize(sceneWindowWidth, sceneWindowHeight));
    }

    public void sendMessageAsync(int what) {
        sendEmptyMessage(what);
    }

    /**
     * Must not be called on the looper thread itself, because block would then wait for a message
     * that thread can never handle.
     */
    public void sendMessageSync(int what) {
        mEGLThreadBlockVar.close();
        sendEmptyMessage(what);
        mEGLThreadBlockVar.block();
    }

    public void sendMessageSync(int what, Object obj) {
        mEGLThreadBlockVar.close();
        obtainMessage(what, obj).sendToTarget();
        mEGLThreadBlockVar.block();
    }

    /**
     * Not posted to the looper. The swap happens on the next rendered frame, so a render set
     * before start is picked up once rendering begins.
     */
    public void setRender(BaseRender render) {
        mNewRender = render;
    }

    public void setSceneSize(int width, int height) {
        sendMessageSync(MSG_SET_SCENE_WINDOW_SIZE, new SceneSize(width, height));
    }

    public void startRender(EGLContext sharedEGLContext) {
        sendMessageSync(MSG_START_RENDER, sharedEGLContext);
    }

    public void stopRender() {
        sendMessageSync(MSG_STOP_RENDER);
    }

    /**
     * Posts a frame without waiting, so several calls in a row queue several frames.
     */
    public void update() {
        sendMessageAsync(MSG_RENDER);
    }
}
