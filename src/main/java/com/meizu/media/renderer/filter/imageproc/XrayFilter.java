/*
 * Draws a texture as an inverted grayscale image with full opacity. One shared vertex shader feeds
 * two fragment shaders: one samples a GL_TEXTURE_2D, the other an external OES texture. init
 * builds both programs, and render picks one by the input texture's target. render then sets the
 * viewport, sampler and texture vertices between beginScene and endScene. release frees both
 * programs.
 */
package com.meizu.media.renderer.filter.imageproc;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.meizu.media.renderer.filter.Filter;
import com.meizu.media.renderer.gles.GLShaderProgram;
import com.meizu.media.renderer.gles.GLTexture;

/**
 * X-ray filter.
 * Implements an inverted gray scale conversion.
 */
public class XrayFilter implements Filter {
    /**
     * Only the s terms of utexMatrix shape s, and only the t terms shape t. Terms mixing the two
     * coordinates are dropped.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 a_position;\n" +
                    "attribute vec2 a_texcoord;\n" +
                    "varying vec2 v_texcoord;\n" +
                    "uniform mat4 utexMatrix;\n" +
                    "uniform mat4 uMVPMatrix;\n" +
                    "void main() {\n" +
                    "  gl_Position = uMVPMatrix * a_position;\n" +
                    "  vec4 sPlane = vec4(a_texcoord.s, 0.0, 0.0, 1.0);\n" +
                    "  vec4 tPlane = vec4(0.0, a_texcoord.t, 0.0, 1.0);\n" +
                    "  v_texcoord.s = (utexMatrix * sPlane).s;\n" +
                    "  v_texcoord.t = (utexMatrix * tPlane).t;\n" +
                    "}\n";
    /**
     * The gray level is one minus the plain average of red, green and blue. For example, a color
     * of (0.9, 0.6, 0.3) averages 0.6 and is drawn as 0.4 gray. The source alpha is discarded and
     * replaced by 1.0.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "uniform sampler2D tex_sampler;\n" +
                    "varying vec2 v_texcoord;\n" +
                    "void main() {\n" +
                    "  vec4 color = texture2D(tex_sampler,v_texcoord);\n" +
                    "  float gray = 1.0 - (color.r + color.g + color.b) / 3.0;\n" +
                    "  gl_FragColor = vec4 (gray,gray, gray, 1.0);\n" +
                    "}\n";
    /**
     * Same inversion as the 2D shader, read through the OES external-image sampler.
     */
    private static final String FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
                    "precision mediump float;\n" +
                    "uniform samplerExternalOES tex_sampler;\n" +
                    "varying vec2 v_texcoord;\n" +
                    "void main() {\n" +
                    "  vec4 color = texture2D(tex_sampler,v_texcoord);\n" +
                    "  float gray = 1.0 - (color.r + color.g + color.b) / 3.0;\n" +
                    "  gl_FragColor = vec4 (gray,gray, gray, 1.0);\n" +
                    "}\n";
    private float[] mTexVertices;
    private GLShaderProgram mShaderProgram;
    private GLShaderProgram mShaderProgramOES;

    @Override
    public void init() {
        // Builds both programs when either is missing, so either texture target can be drawn.
        if (mShaderProgram == null || mShaderProgramOES == null) {
            mShaderProgram = new GLShaderProgram(VERTEX_SHADER, FRAGMENT_SHADER);
            mShaderProgramOES = new GLShaderProgram(VERTEX_SHADER, FRAGMENT_SHADER_OES);
        }
    }

    @Override
    public void prepare() {

    }

    @Override
    public void release() {
        // The fields are set back to null so init can rebuild the programs afterwards.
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
    public void render(GLTexture inTexture, int x, int y, int width, int height) {
        // A null texture, or a target that is neither 2D nor external OES, returns without
        // drawing.
        GLShaderProgram program = inTexture != null ? selectShaderProgramByTarget(inTexture.getTextureTarget()) : null;
        if (inTexture == null || program == null)
            return;
        prepare();
        if (program.beginScene()) {
            program.setViewport(x, y, width, height);
            // The sampler uses texture unit 0 and the texture's own target. This target decided
            // which program was selected.
            program.setRenderTarget("tex_sampler", 0, inTexture.getTextureID(), inTexture.getTextureTarget());
            program.setTexVertices(mTexVertices);
            program.endScene();
        }
    }

    /**
     * Maps the texture target to the matching program. Any other target yields null.
     */
    protected GLShaderProgram selectShaderProgramByTarget(int target) {
        GLShaderProgram program = null;
        switch (target) {
            case GLES11Ext.GL_TEXTURE_EXTERNAL_OES:
                program = mShaderProgramOES;
                break;
            case GLES20.GL_TEXTURE_2D:
                program = mShaderProgram;
                break;
            default:
                break;
        }
        return program;
    }

    @Override
    public void setParameters(String key, Object param) {
        // Only the texture vertices key is handled, and other keys are silently ignored. A
        // non-float[] param throws ClassCastException.
        if (TextUtils.equals(key, "tex_vertices")) {
            mTexVertices = (float[]) param;
        }
    }
}
