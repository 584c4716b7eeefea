/*
 * Draws a texture so that everything outside a circle around the image center is replaced by the
 * pixels on that circle's edge, which stretches the border outward. Two shader programs share one
 * vertex shader: one samples a GL_TEXTURE_2D, the other samples an external OES texture. init
 * builds both programs, and render picks one by the input texture's target. render then fills in
 * the viewport, sampler, radius and texture vertices between beginScene and endScene.
 * setParameters supplies the texture vertices and the radius, and release frees both programs.
 */
package com.meizu.media.renderer.filter.imageproc;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.meizu.media.renderer.filter.Filter;
import com.meizu.media.renderer.gles.GLShaderProgram;
import com.meizu.media.renderer.gles.GLTexture;

public class TimetunnelFilter implements Filter{
    /**
     * Each output coordinate is taken from a separate product with utexMatrix. So s gets only the
     * matrix's s-scale and s-translation terms, and t gets only its t terms. Terms that would mix
     * s and t are dropped.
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
     * The squared distance from the center (0.5, 0.5) is tested against radius. Points beyond it
     * are pulled back onto the circle. For example, with radius 0.09, the point (0.9, 0.5) gives
     * dx 0.4 and dist 0.16. The factor is sqrt(0.09/0.16) = 0.75, so the point samples x = 0.8,
     * which is 0.3 from the center.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "uniform sampler2D tex_sampler;\n" +
                    "uniform float radius;\n" +
                    "varying vec2 v_texcoord;\n" +
                    "void main() {\n" +
                    "  vec2 v_texcoord2 = v_texcoord;\n" +
                    "  float dx = v_texcoord.x - 0.5;\n" +
                    "  float dy = v_texcoord.y - 0.5;\n" +
                    "  float dist = dx * dx + dy * dy;\n" +
                    "  if(dist > radius) {\n" +
                    "    float factor = sqrt(radius / dist);\n" +
                    "    v_texcoord2.x = factor * dx + 0.5;\n" +
                    "    v_texcoord2.y = factor * dy + 0.5;\n" +
                    "  }\n" +
                    "  gl_FragColor = texture2D(tex_sampler,v_texcoord2);\n" +
                    "}\n";
    /**
     * Same remapping as the 2D shader, but the samplerExternalOES sampler needs the OES
     * external-image extension.
     */
    private static final String FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
                    "precision mediump float;\n" +
                    "uniform samplerExternalOES tex_sampler;\n" +
                    "uniform float radius;\n" +
                    "varying vec2 v_texcoord;\n" +
                    "void main() {\n" +
                    "  vec2 v_texcoord2 = v_texcoord;\n" +
                    "  float dx = v_texcoord.x - 0.5;\n" +
                    "  float dy = v_texcoord.y - 0.5;\n" +
                    "  float dist = dx * dx + dy * dy;\n" +
                    "  if(dist > radius) {\n" +
                    "    float factor = sqrt(radius / dist);\n" +
                    "    v_texcoord2.x = factor * dx + 0.5;\n" +
                    "    v_texcoord2.y = factor * dy + 0.5;\n" +
                    "  }\n" +
                    "  gl_FragColor = texture2D(tex_sampler,v_texcoord2);\n" +
                    "}\n";

    private float[] mTexVertices;
    /**
     * Holds the squared radius. The default 0.2 is compared directly with the squared distance, so
     * it acts as a radius of about 0.447 until setParameters replaces it.
     */
    private float mRadius = 0.2f;
    private GLShaderProgram mShaderProgram;
    private GLShaderProgram mShaderProgramOES;

    @Override
    public void init() {
        // Builds both programs when either one is missing. render can then serve either texture
        // target.
        if(mShaderProgram == null || mShaderProgramOES == null){
            mShaderProgram = new GLShaderProgram(VERTEX_SHADER,FRAGMENT_SHADER);
            mShaderProgramOES = new GLShaderProgram(VERTEX_SHADER,FRAGMENT_SHADER_OES);
        }
    }

    @Override
    public void prepare(){}

    @Override
    public void release() {
        // The fields are set back to null so a later init can build fresh programs.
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
        // Nothing is drawn for a null texture or for a target other than 2D or external OES.
        GLShaderProgram program = inTexture != null ? selectShaderProgramByTarget(inTexture.getTextureTarget()) : null;
        if(inTexture == null || program == null)
            return;
        prepare();
        if (program.beginScene()) {
            program.setViewport(x, y, width, height);
            // The texture is bound to unit 0 under its own target. This binding must match the
            // sampler type in the chosen program.
            program.setRenderTarget("tex_sampler", 0, inTexture.getTextureID(), inTexture.getTextureTarget());
            // Passes the squared radius held in mRadius, not the value the caller gave to
            // setParameters.
            program.setHostValue("radius", mRadius);
            program.setTexVertices(mTexVertices);
            program.endScene();
        }
    }

    /**
     * Returns null for any target other than GL_TEXTURE_EXTERNAL_OES or GL_TEXTURE_2D. render
     * treats null as a reason to skip drawing.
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
        if (TextUtils.equals(key, "tex_vertices")) {
            mTexVertices = (float[]) param;
        } else if (TextUtils.equals(key, "radius")) {
            // the shader compares against the squared distance from the center
            float radius = (Float) param;
            // For example, a radius of 0.3 is stored as 0.09. The param must be a Float: any other
            // type throws ClassCastException, and null throws on unboxing.
            mRadius = radius * radius;
        }
    }

}
