/*
 * Bulges or pinches the image around a movable center by scaling each fragment's offset from the
 * center before sampling. It keeps a GL_TEXTURE_2D program and a GL_TEXTURE_EXTERNAL_OES program
 * built from one vertex shader, picked by the texture's target at render time. setParameters
 * stores strength and center, and a strength change also resets zoom. render may then recompute
 * zoom from the viewport before uploading all values as uniforms.
 */
package com.meizu.media.renderer.filter.imageproc;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.meizu.media.renderer.filter.Filter;
import com.meizu.media.renderer.gles.GLShaderProgram;
import com.meizu.media.renderer.gles.GLTexture;

public class ExtrusionFilter implements Filter {

    /**
     * dist is the squared distance with no square root, and the sample point is center + offset *
     * dist^strength * zoom. With strength 0.2, zoom 1 and offset (0.3, 0.4), dist is 0.25 and the
     * factor about 0.758, so the fragment shows a point nearer the center and the middle appears
     * enlarged. A negative strength makes dist^strength exceed 1 for dist below 1, which pinches
     * instead.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "uniform sampler2D tex_sampler;\n"
            + "uniform float strength;\n"
            + "uniform float zoom;\n"
            + "uniform float center_x;\n"
            + "uniform float center_y;\n"
            + "varying vec2 v_texcoord;\n"
            + "void main() {\n"
            + "  float dx = v_texcoord.x - center_x;\n"
            + "  float dy = v_texcoord.y - center_y;\n"
            + "  float dist = dx * dx + dy * dy;\n"
            + "  float factor = pow(dist, strength) * zoom;\n"
            + "  vec2 v_texcoord2 = vec2(dx * factor + center_x, dy * factor + center_y);\n"
            + "  gl_FragColor = texture2D(tex_sampler,v_texcoord2);\n"
            + "}\n";

    private static final String FRAGMENT_SHADER_OES = "#extension GL_OES_EGL_image_external : "
            + "require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES tex_sampler;\n"
            + "uniform float strength;\n"
            + "uniform float zoom;\n"
            + "uniform float center_x;\n"
            + "uniform float center_y;\n"
            + "varying vec2 v_texcoord;\n"
            + "void main() {\n"
            + "  float dx = v_texcoord.x - center_x;\n"
            + "  float dy = v_texcoord.y - center_y;\n"
            + "  float dist = dx * dx + dy * dy;\n"
            + "  float factor = pow(dist, strength) * zoom;\n"
            + "  vec2 v_texcoord2 = vec2(dx * factor + center_x, dy * factor + center_y);\n"
            + "  gl_FragColor = texture2D(tex_sampler,v_texcoord2);\n"
            + "}\n";
    private static final String VERTEX_SHADER = "attribute vec4 a_position;\n"
            + "attribute vec2 a_texcoord;\n"
            + "varying vec2 v_texcoord;\n"
            + "uniform mat4 utexMatrix;\n"
            + "uniform mat4 uMVPMatrix;\n"
            + "void main() {\n"
            + "  gl_Position = uMVPMatrix * a_position;\n"
            + "  vec4 sPlane = vec4(a_texcoord.s, 0.0, 0.0, 1.0);\n"
            + "  vec4 tPlane = vec4(0.0, a_texcoord.t, 0.0, 1.0);\n"
            + "  v_texcoord.s = (utexMatrix * sPlane).s;\n"
            + "  v_texcoord.t = (utexMatrix * tPlane).t;\n"
            + "}\n";

    private GLShaderProgram mShaderProgram;
    private GLShaderProgram mShaderProgramOES;

    private float[] mTexVertices;

    private float mStrength = 0.2f;
    /**
     * 1 for a non-negative strength; 0 marks that render must derive it from the viewport.
     */
    private float mZoom = 1.0f;
    private float mCenterX = 0.5f;
    private float mCenterY = 0.5f;

    // initialize the filter
    @Override
    public void init() {
        // Both programs are rebuilt when either is missing; otherwise init does nothing.
        if (mShaderProgram == null || mShaderProgramOES == null) {
            mShaderProgram = new GLShaderProgram(VERTEX_SHADER, FRAGMENT_SHADER);
            mShaderProgramOES = new GLShaderProgram(VERTEX_SHADER, FRAGMENT_SHADER_OES);
        }
    }

    @Override
    public void release() {
        if (mShaderProgram != null) {
            mShaderProgram.release();
            mShaderProgram = null;
        }
        if (mShaderProgramOES != null) {
            mShaderProgramOES.release();
            mShaderProgramOES = null;
        }
    }

    @Override
    public void prepare() {
    }

    @Override
    public void render(GLTexture texture, int x, int y, int w, int h) {
        // Returns without drawing for a null texture, before init, or for a target neither program
        // handles.
        GLShaderProgram shader = texture == null ? null
                : selectShaderProgramByTarget(texture.getTextureTarget());
        if (texture == null || shader == null) {
            return;
        }

        prepare();

        // Values are uploaded only between beginScene and endScene, and skipped entirely when
        // beginScene returns false.
        if (shader.beginScene()) {
            shader.setViewport(x, y, w, h);
            shader.setRenderTarget("tex_sampler", 0, texture.getTextureID(),
                    texture.getTextureTarget());

            shader.setHostValue("strength", mStrength);

            // a negative strength resets zoom to 0; derive it from the viewport aspect ratio
            if (mZoom == 0.0f && w * h != 0) {
                // The zoom is the smaller of w/h and h/w: 1080 by 1920 gives 0.5625, and 1920 by
                // 1080 flips to the same 0.5625. The result is kept until strength is set again,
                // so later viewport changes do not update it.
                mZoom = (float) w / h;
                if (mZoom > 1.0f) {
                    mZoom = (float) h / w;
                }
            }

            shader.setHostValue("zoom", mZoom);
            shader.setHostValue("center_x", mCenterX);
            shader.setHostValue("center_y", mCenterY);
            shader.setTexVertices(mTexVertices);

            shader.endScene();
        }
    }

    protected GLShaderProgram selectShaderProgramByTarget(int target) {
        GLShaderProgram ret = null;
        switch (target) {
            case GLES20.GL_TEXTURE_2D:
                ret = mShaderProgram;
                break;

            case GLES11Ext.GL_TEXTURE_EXTERNAL_OES:
                ret = mShaderProgramOES;
                break;
        }
        return ret;
    }

    @Override
    public void setParameters(String key, Object value) {
        // Unknown keys, including radius, are ignored. Values are cast unchecked, so a wrong type
        // throws ClassCastException, and null throws NullPointerException for float keys.
        if (TextUtils.equals(key, "tex_vertices")) {
            mTexVertices = (float[]) value;
        } else if (TextUtils.equals(key, "strength")) {
            mStrength = (Float) value;
            // Every strength update resets zoom, so after a negative strength the next render
            // computes zoom for the viewport it is given.
            mZoom = mStrength < 0 ? 0.0f : 1.0f;
        } else if (TextUtils.equals(key, "center_x")) {
            float data = (Float) value;

            // Centers are clamped to [0, 1], while strength keeps any sign.
            if (data < 0) {
                data = 0;
            } else if (data > 1.0f) {
                data = 1.0f;
            }

            mCenterX = data;
        } else if (TextUtils.equals(key, "center_y")) {
            float data = (Float) value;

            if (data < 0) {
                data = 0;
            } else if (data > 1.0f) {
                data = 1.0f;
            }

            mCenterY = data;
        }
    }
}
