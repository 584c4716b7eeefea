/*
 * Draws an input texture unchanged into a viewport. init builds one shader program for 2D textures
 * and one for external OES textures. render picks the program that matches the texture's target,
 * binds the texture and the vertices last given to setParameters, and draws. release drops both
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
 * NoneFilter class is just used to input texture
 */
public class NoneFilter implements Filter {
    /**
     * Positions go through uMVPMatrix. s and t each pass through utexMatrix on their own, so
     * neither picks up a cross term from the other.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 a_position;\n" +
            "attribute vec2 a_texcoord;\n" +
            "varying vec2 v_texcoord;\n"+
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
     * Copies each texel as sampled, alpha included.
     */
    private static final String FRAGMENT_SHADER  =
            "precision mediump float;\n" +
            "uniform sampler2D tex_sampler;\n" +
            "varying vec2 v_texcoord;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(tex_sampler,v_texcoord);\n" +
            "}\n";

    /**
     * External textures need samplerExternalOES and the OES extension, because a sampler2D cannot
     * read them.
     */
    private static final String FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n"+
            "uniform samplerExternalOES tex_sampler;\n" +
            "varying vec2 v_texcoord;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(tex_sampler,v_texcoord);\n" +
            "}\n";

    private GLShaderProgram mShaderProgram;
    private GLShaderProgram mShaderProgramOES;
    private float[] mTexVertices;

    @Override
    public void init() {
        // If either program is missing, both are rebuilt; if both exist, the call does nothing.
        if (mShaderProgram == null || mShaderProgramOES == null) {
            mShaderProgram = new GLShaderProgram(VERTEX_SHADER, FRAGMENT_SHADER);
            mShaderProgramOES = new GLShaderProgram(VERTEX_SHADER, FRAGMENT_SHADER_OES);
        }
    }

    @Override
    public void release() {
        // The fields are nulled so that a later init builds fresh programs and render skips
        // drawing until then.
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
        // A null texture, a program not yet built, or a target other than 2D or external OES gives
        // null here, so nothing is drawn.
        GLShaderProgram shaderProgram = texIn != null ? selectShaderProgramByTarget(texIn.getTextureTarget()) : null;
        if (texIn != null && shaderProgram != null) {

            prepare();

            // The viewport and inputs are set only once beginScene succeeds; if it returns false,
            // the frame is skipped.
            if (shaderProgram.beginScene()) {
                shaderProgram.setViewport(x, y, width, height);
                shaderProgram.setRenderTarget("tex_sampler", 0, texIn.getTextureID(), texIn.getTextureTarget());
                shaderProgram.setTexVertices(mTexVertices);
                shaderProgram.endScene();
            }
        }
    }

    /**
     * Each fragment shader's sampler type must match the texture target, so there is one program
     * per target; any other target returns null.
     */
    protected GLShaderProgram selectShaderProgramByTarget(int target) {
        switch (target) {
            case GLES20.GL_TEXTURE_2D:
                return mShaderProgram;
            case GLES11Ext.GL_TEXTURE_EXTERNAL_OES:
                return mShaderProgramOES;
        }
        return null;
    }

    @Override
    public void setParameters(String key, Object value) {
        // Only tex_vertices is read and other keys are ignored. The array is kept by reference and
        // handed to setTexVertices on every render.
        if (TextUtils.equals(key, "tex_vertices")) {
            mTexVertices = (float[]) value;
        }
    }
}
