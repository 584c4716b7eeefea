/*
 * Replaces each pixel of an input texture with a false color chosen by its luminance and draws it
 * into a viewport. init builds programs for 2D and external OES textures. render picks one by the
 * texture's target, binds the texture and the vertices set through setParameters, and draws.
 */
package com.meizu.media.renderer.filter.imageproc;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.meizu.media.renderer.filter.Filter;
import com.meizu.media.renderer.gles.GLShaderProgram;
import com.meizu.media.renderer.gles.GLTexture;

/**
 * TemperatureFilter class maps pixel luminance to a blue-to-red false-color scale
 */

public class TemperatureFilter implements Filter {

    /**
     * Positions go through uMVPMatrix. s and t pass through utexMatrix separately, so cross terms
     * between them are dropped.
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
     * Luminance uses the BT.601 weights. Four quarter-ranges blend blue to cyan to green to yellow
     * to red, and the colors meet at each boundary: y 0.25 gives cyan (0,1,1) from both sides, and
     * y 0.75 gives yellow. For y 0.6, f = 16 * 0.01 = 0.16, giving (0.16, 1, 0). At y 1.0, f = 1 -
     * 16 * 0.0625 = 0, which is pure red. Output alpha is always 1.0.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D tex_sampler;\n" +
            "varying vec2 v_texcoord;\n" +
            "void main() {\n" +
            "  vec4 color = texture2D(tex_sampler,v_texcoord);\n" +
            "  float y = color.r * 0.299 + color.g * 0.587 + color.b * 0.114;\n" +
            "  float f = 16.0 * (y - 0.5) * (y - 0.5);\n" +
            "  if (y > 0.75) {\n" +
            "    f = -16.0 * (y - 0.75) * (y - 0.75) + 1.0;\n" +
            "    gl_FragColor = vec4(1.0, f, 0.0, 1.0);\n" +
            "  } else if (y > 0.5) {\n" +
            "    gl_FragColor = vec4(f, 1.0, 0.0, 1.0);\n" +
            "  } else if (y > 0.25) {\n" +
            "    gl_FragColor = vec4(0.0 , 1.0, f, 1.0);\n" +
            "  } else {\n" +
            "    f = -16.0 * (y - 0.25) * (y - 0.25) + 1.0;\n" +
            "    gl_FragColor = vec4(0.0, f, 1.0, 1.0);\n" +
            "  }\n" +
            "}\n";

    /**
     * Same mapping, but external textures need samplerExternalOES and the OES extension.
     */
    private static final String FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "uniform samplerExternalOES tex_sampler;\n" +
            "varying vec2 v_texcoord;\n" +
            "void main() {\n" +
            "  vec4 color = texture2D(tex_sampler,v_texcoord);\n" +
            "  float y = color.r * 0.299 + color.g * 0.587 + color.b * 0.114;\n" +
            "  float f = 16.0 * (y - 0.5) * (y - 0.5);\n" +
            "  if (y > 0.75) {\n" +
            "    f = -16.0 * (y - 0.75) * (y - 0.75) + 1.0;\n" +
            "    gl_FragColor = vec4(1.0, f, 0.0, 1.0);\n" +
            "  } else if (y > 0.5) {\n" +
            "    gl_FragColor = vec4(f, 1.0, 0.0, 1.0);\n" +
            "  } else if (y > 0.25) {\n" +
            "    gl_FragColor = vec4(0.0 , 1.0, f, 1.0);\n" +
            "  } else {\n" +
            "    f = -16.0 * (y - 0.25) * (y - 0.25) + 1.0;\n" +
            "    gl_FragColor = vec4(0.0, f, 1.0, 1.0);\n" +
            "  }\n" +
            "}\n";

    private GLShaderProgram mShaderProgram;
    private GLShaderProgram mShaderProgramOES;
    private float[] mTexVertices;

    @Override
    public void init() {
        // If either program is missing, both are rebuilt; once both exist, further calls do
        // nothing.
        if (mShaderProgram == null || mShaderProgramOES == null) {
            mShaderProgram = new GLShaderProgram(VERTEX_SHADER, FRAGMENT_SHADER);
            mShaderProgramOES = new GLShaderProgram(VERTEX_SHADER, FRAGMENT_SHADER_OES);
        }
    }

    @Override
    public void release() {
        // The fields are nulled so a later init rebuilds the programs and render draws nothing in
        // between.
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
    public void render(GLTexture texIn, int x, int y, int width, int height) {
        // A null texture, a program not yet built, or an unsupported target yields null here, and
        // the frame is skipped.
        GLShaderProgram shaderProgram = texIn != null ? selectShaderProgramByTarget(texIn.getTextureTarget()) : null;
        if (texIn != null && shaderProgram != null) {

            prepare();

            // Inputs are set only when beginScene returns true.
            if (shaderProgram.beginScene()) {
                shaderProgram.setViewport(x, y, width, height);
                shaderProgram.setRenderTarget("tex_sampler", 0, texIn.getTextureID(), texIn.getTextureTarget());
                shaderProgram.setTexVertices(mTexVertices);
                shaderProgram.endScene();
            }
        }
    }

    /**
     * GL_TEXTURE_2D maps to the sampler2D program, and external OES to the samplerExternalOES one.
     * Any other target gives null.
     */
    protected GLShaderProgram selectShaderProgramByTarget(int target) {
        switch (target) {
            case GLES20.GL_TEXTURE_2D: return mShaderProgram;
            case GLES11Ext.GL_TEXTURE_EXTERNAL_OES: return mShaderProgramOES;
        }
        return null;
    }

    @Override
    public void setParameters(String key, Object value) {
        // Only tex_vertices is read. The array is stored by reference and used on each render.
        if (TextUtils.equals(key, "tex_vertices")) {
            mTexVertices = (float[]) value;
        }
    }
}
