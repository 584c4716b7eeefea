/*
 * Draws an input texture into a viewport while reflecting one half of it onto the other. init
 * builds one program for 2D textures and one for external OES textures. render picks between them
 * by the texture's target, then binds the texture, the two center values and the vertices last
 * given to setParameters. Nothing is drawn before init or after release.
 */
package com.meizu.media.renderer.filter.imageproc;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.meizu.media.renderer.filter.Filter;
import com.meizu.media.renderer.gles.GLShaderProgram;
import com.meizu.media.renderer.gles.GLTexture;

/**
 * MirrorFilter class simulate mirror effect
 */
public class MirrorFilter implements Filter {

    /**
     * The s and t results each come from their own vector, so the s result ignores t and the t
     * result ignores s, which drops any cross terms held in utexMatrix.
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
     * A coordinate past the center folds back as 2c - x: with center_x 0.5, x 0.8 samples 0.2, so
     * the right half repeats the left reversed. A center of 1.0 leaves 0..1 untouched.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D tex_sampler;\n" +
            "uniform float center_x;\n" +
            "uniform float center_y;\n" +
            "varying vec2 v_texcoord;\n" +
            "void main() {\n" +
            "  vec2 v_texcoord2 = v_texcoord;\n" +
            "  if(v_texcoord2.x > center_x) {\n" +
            "    v_texcoord2.x = 2.0 * center_x - v_texcoord2.x;\n" +
            "  }\n" +
            "  if(v_texcoord2.y > center_y) {\n" +
            "    v_texcoord2.y = 2.0 * center_y - v_texcoord2.y;\n" +
            "  }\n" +
            "  gl_FragColor = texture2D(tex_sampler,v_texcoord2);\n" +
            "}\n";

    /**
     * Same mirroring, but external textures need samplerExternalOES and the OES extension, since a
     * sampler2D cannot read them.
     */
    private static final String FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "uniform samplerExternalOES tex_sampler;\n" +
            "uniform float center_x;\n" +
            "uniform float center_y;\n" +
            "varying vec2 v_texcoord;\n" +
            "void main() {\n" +
            "  vec2 v_texcoord2 = v_texcoord;\n" +
            "  if(v_texcoord2.x > center_x) {\n" +
            "    v_texcoord2.x = 2.0 * center_x - v_texcoord2.x;\n" +
            "  }\n" +
            "  if(v_texcoord2.y > center_y) {\n" +
            "    v_texcoord2.y = 2.0 * center_y - v_texcoord2.y;\n" +
            "  }\n" +
            "  gl_FragColor = texture2D(tex_sampler,v_texcoord2);\n" +
            "}\n";

    private GLShaderProgram mShaderProgram;
    private GLShaderProgram mShaderProgramOES;
    private float[] mTexVertices;

    /**
     * By default only t mirrors: center_x 1.0 leaves s alone, while center_y 0.5 folds t above 0.5
     * back down.
     */
    private float mCenterX = 1f;
    private float mCenterY = 0.5f;

    @Override
    public void init() {
        // Both programs are rebuilt if either is missing; once both exist, further calls do
        // nothing.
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
    public void render(GLTexture texIn, int x, int y, int width, int height) {
        // A null texture, a program not yet built, or any other target leaves shaderProgram null,
        // and nothing is drawn.
        GLShaderProgram shaderProgram = texIn != null ? selectShaderProgramByTarget(texIn.getTextureTarget()) : null;
        if (texIn != null && shaderProgram != null) {

            prepare();

            if (shaderProgram.beginScene()) {
                shaderProgram.setViewport(x, y, width, height);
                shaderProgram.setRenderTarget("tex_sampler", 0, texIn.getTextureID(), texIn.getTextureTarget());
                // The centers are sent on every frame, so a change made through setParameters
                // shows on the next render.
                shaderProgram.setHostValue("center_x",mCenterX);
                shaderProgram.setHostValue("center_y",mCenterY);
                shaderProgram.setTexVertices(mTexVertices);
                shaderProgram.endScene();
            }
        }
    }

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
        if (TextUtils.equals(key, "tex_vertices")) {
            mTexVertices = (float[]) value;
        } else if (TextUtils.equals(key, "center_x")) {
            // The value must be a Float, or the cast throws. It is clamped to 0..1, so 1.4 becomes
            // 1.0.
            float center = (Float) value;
            if (center < 0) {
                center = 0.0f;
            } else if (center > 1) {
                center = 1.0f;
            }
            mCenterX = center;
            // Setting center_x turns off t mirroring by moving center_y to 1.0, and the center_y
            // branch does the same for x, so only one axis mirrors at a time.
            mCenterY = 1.0f;
        } else if (TextUtils.equals(key, "center_y")) {
            float center = (Float) value;
            if (center < 0) {
                center = 0.0f;
            } else if (center > 1) {
                center = 1.0f;
            }
            mCenterY = center;
            mCenterX = 1.0f;
        }
    }
}
