/*
 * Swirls the image around a movable center: fragments closer to the center than the radius sample
 * the source at a point rotated around the center, with the rotation growing toward the center.
 * Two shader programs share one vertex shader and differ only in sampler type, one for
 * GL_TEXTURE_2D and one for GL_TEXTURE_EXTERNAL_OES. render picks between them by the texture's
 * target. init creates the programs, setParameters updates fields that render uploads as uniforms
 * on each call, and release frees the programs.
 */
package com.meizu.media.renderer.filter.imageproc;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.meizu.media.renderer.filter.Filter;
import com.meizu.media.renderer.gles.GLShaderProgram;
import com.meizu.media.renderer.gles.GLTexture;

public class DistortedFilter implements Filter {
    /**
     * The rotation angle is strength * ((radius - dist) / radius)^2, so it equals strength at the
     * center and falls to 0 at the radius edge, leaving no seam. With radius 0.2, strength 4 and
     * dist 0.1, the angle is 4 * 0.25 = 1 radian. Fragments at or beyond the radius sample
     * unchanged.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "uniform sampler2D tex_sampler;\n"
            + "uniform float radius;\n"
            + "uniform float strength;\n"
            + "uniform float center_x;\n"
            + "uniform float center_y;\n"
            + "varying vec2 v_texcoord;\n"
            + "void main() {\n"
            + "  vec2 v_texcoord2 = v_texcoord;\n"
            + "  float dx = v_texcoord.x - center_x;\n"
            + "  float dy = v_texcoord.y - center_y;\n"
            + "  float dist = sqrt(dx * dx + dy * dy);\n"
            + "  if(dist < radius) {\n"
            + "    float angle = (radius - dist) / radius;\n"
            + "    angle = strength * angle * angle;\n"
            + "    float fsin = sin(angle);\n"
            + "    float fcos = cos(angle);\n"
            + "    v_texcoord2 = vec2(dx * fcos + dy * fsin + center_x, "
            + "-dx * fsin + dy * fcos + center_y);\n"
            + "  }\n"
            + "   gl_FragColor = texture2D(tex_sampler,v_texcoord2);\n"
            + "}\n";

    /**
     * Same math as FRAGMENT_SHADER; the extension directive and samplerExternalOES let it sample
     * external textures.
     */
    private static final String FRAGMENT_SHADER_OES = "#extension GL_OES_EGL_image_external : "
                                                    + "require\n"
                                                    + "precision mediump float;\n"
                                                    + "uniform samplerExternalOES tex_sampler;\n"
                                                    + "uniform float radius;\n"
                                                    + "uniform float strength;\n"
                                                    + "uniform float center_x;\n"
                                                    + "uniform float center_y;\n"
                                                    + "varying vec2 v_texcoord;\n"
                                                    + "void main() {\n"
                                                    + "  vec2 v_texcoord2 = v_texcoord;\n"
                                                    + "   float dx = v_texcoord.x - center_x;\n"
                                                    + "  float dy = v_texcoord.y - center_y;\n"
                                                    + "  float dist = sqrt(dx * dx + dy * dy);\n"
                                                    + "  if(dist < radius) {\n"
                                                    + "    float angle = (radius - dist) / "
                                                    + "radius;\n"
                                                    + "    angle = strength * angle * angle;\n"
                                                    + "    float fsin = sin(angle);\n"
                                                    + "    float fcos = cos(angle);\n"
                                                    + "    v_texcoord2 = vec2(dx * fcos + dy * "
                                                    + "fsin + center_x, "
                                                    + "-dx * fsin + dy * fcos + center_y);\n"
                                                    + "  }\n"
                                                    + "   gl_FragColor = texture2D(tex_sampler,"
                                                    + "v_texcoord2);\n"
                                                    + "}\n";
    /**
     * The texture matrix is applied to s and t separately. Multiplying (s, 0, 0, 1) keeps only the
     * matrix's s scale and translation, and likewise for t, so matrix terms that mix s and t have
     * no effect.
     */
    private static final String VERTEX_SHADER = "attribute vec4 a_position;\n"
                                             + "attribute vec2 a_texcoord;\n"
                                             + "varying vec2 v_texcoord;\n"
                                             + "uniform mat4 utexMatrix;\n"
                                             + "uniform mat4 uMVPMatrix;\n"
                                             + "void main() {\n"
                                             + "  gl_Position = uMVPMatrix * a_position;\n"
                                             + "  vec4 sPlane = vec4(a_texcoord.s, 0.0, 0.0, "
                                             + "1.0);\n"
                                             + "  vec4 tPlane = vec4(0.0, a_texcoord.t, 0.0, "
                                             + "1.0);\n"
                                             + "  v_texcoord.s = (utexMatrix * sPlane).s;\n"
                                             + "  v_texcoord.t = (utexMatrix * tPlane).t;\n"
                                             + "}\n";

    private GLShaderProgram mShaderProgram;
    private GLShaderProgram mShaderProgramOES;

    /**
     * Set through the tex_vertices parameter and stored by reference; it is passed to the shader
     * unchanged on every render and stays null until set.
     */
    private float[] mTexVertices;

    /**
     * Used by the shader as is, while values from setParameters are squared first, so this default
     * of 0.2 and an input of 0.2 (giving 0.04) differ.
     */
    private float mRadius = 0.2f;
    private float mStrength = 4.0f;
    private float mCenterX = 0.5f;
    private float mCenterY = 0.5f;

    // initialize the filter
    @Override
    public void init() {
        // If either program is missing, both are created anew; a repeated init after both exist
        // does nothing.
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
        // With no texture, before init, or for a target other than the two handled ones, render
        // draws nothing.
        GLShaderProgram shader = texture == null ? null
                : selectShaderProgramByTarget(texture.getTextureTarget());
        if (texture == null || shader == null) {
            return;
        }

        prepare();

        // Viewport, sampler, vertices and uniforms are set only between beginScene and endScene,
        // and none are set when beginScene returns false.
        if (shader.beginScene()) {
            shader.setViewport(x, y, w, h);
            shader.setRenderTarget("tex_sampler", 0, texture.getTextureID(),
                    texture.getTextureTarget());

            shader.setTexVertices(mTexVertices);
            shader.setHostValue("radius", mRadius);
            shader.setHostValue("strength", mStrength);
            shader.setHostValue("center_x", mCenterX);
            shader.setHostValue("center_y", mCenterY);

            shader.endScene();
        }
    }

    /**
     * Returns null for any other target, which render treats as nothing to draw.
     */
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
        // Unknown keys are ignored. Values are cast without checks, so a wrong type throws
        // ClassCastException, and a null for a float key throws NullPointerException on unboxing.
        if (TextUtils.equals(key, "tex_vertices")) {
            mTexVertices = (float[]) value;
        } else if (TextUtils.equals(key, "radius")) {
            float data = (Float) value;
            // The input is squared before use, so 0.45 gives a shader radius of 0.2025.
            mRadius = data * data;
        } else if (TextUtils.equals(key, "strength")) {
            // Stored with any sign; a negative strength negates the angle and turns the swirl the
            // other way.
            mStrength = (Float) value;
        } else if (TextUtils.equals(key, "center_x")) {
            float data = (Float) value;

            // Centers are clamped to [0, 1]: -0.3 becomes 0 and 1.4 becomes 1.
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
