/*
 * Builds a GLSL ES program from two source strings and draws one viewport-filling quad that
 * samples a texture. The constructor compiles and links through loadShader and createProgram, and
 * leaves mProgram at 0 on any failure; later calls check that 0 or pass it on. For each draw,
 * beginScene resets the uniforms and texture coordinates, and the setters add state. endScene then
 * points the attributes at two direct buffers, draws, and unbinds. release deletes the program and
 * puts the object back in the failed state.
 */
package com.meizu.media.renderer.gles;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A linked vertex and fragment shader that draws one textured quad over the viewport.
 * <p>
 * The shaders use the attributes a_position and a_texcoord and the matrices uMVPMatrix and
 * utexMatrix, which are set to identity here. A draw runs as beginScene, then setViewport,
 * setRenderTarget, setHostValue and setTexVertices in any order, then endScene, which draws.
 * Everything must run on the thread whose GL context built the program.
 */
public class GLShaderProgram {

    private static final String TAG = "GLShaderProgram";

    /**
     * The quad as a triangle strip: bottom left, bottom right, top left, top right.
     */
    private static final float[] POSITION_VERTICES = new float[]{
            -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f
    };

    /**
     * Texture corners in the same order as POSITION_VERTICES, used when no vertices are given.
     */
    private static final float[] DEFAULT_TEX_VERTICES = new float[]{
            0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f
    };

    /**
     * No setter exists for these matrices, so both uniforms are identity on every draw.
     */
    private static final float[] IDENTITY_MATRIX = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    /**
     * The linked program's GL name, or 0 after a failed build or after release.
     */
    private int mProgram;
    /**
     * Direct buffers in native byte order, as client-side vertex arrays need memory that GL can
     * read outside the Java heap. Positions never change; mTexBuffer is rewritten on each
     * setTexVertices.
     */
    private final FloatBuffer mPositionBuffer = toBuffer(POSITION_VERTICES);
    private final FloatBuffer mTexBuffer = toBuffer(DEFAULT_TEX_VERTICES);
    /**
     * The target bound by setRenderTarget, so endScene can unbind it. It is 0 when nothing has
     * been bound since beginScene.
     */
    private int mTextureTarget;

    /**
     * Compiles and links the two shaders. On a compile or link error the log tells why, and
     * beginScene then returns false.
     */
    public GLShaderProgram(String vertexShader, String fragmentShader) {
        mProgram = createProgram(vertexShader, fragmentShader);
    }

    /**
     * Makes this program current with identity matrices and the default texture vertices.
     * Returns false, and nothing may be drawn, when the program failed to build or was released.
     */
    public boolean beginScene() {
        if (mProgram == 0) {
            return false;
        }
        GLES20.glUseProgram(mProgram);
        setMatrix("uMVPMatrix", IDENTITY_MATRIX);
        setMatrix("utexMatrix", IDENTITY_MATRIX);
        // Clearing the texture coordinates and target here keeps a previous draw's settings out of
        // this one.
        setTexVertices(null);
        mTextureTarget = 0;
        return true;
    }

    public void setViewport(int x, int y, int width, int height) {
        GLES20.glViewport(x, y, width, height);
    }

    /**
     * Binds the texture to the texture unit and points the sampler uniform at that unit.
     */
    public void setRenderTarget(String samplerName, int unit, int textureID, int textureTarget) {
        // The unit is an offset from GL_TEXTURE0: unit 1 selects GL_TEXTURE1. The sampler then
        // gets the plain index 1, not the enum.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(textureTarget, textureID);
        mTextureTarget = textureTarget;
        int location = GLES20.glGetUniformLocation(mProgram, samplerName);
        // -1 means the shaders have no such active uniform; the texture stays bound anyway.
        if (location >= 0) {
            GLES20.glUniform1i(location, unit);
        }
    }

    /**
     * Sets a float uniform. A name the shaders do not use is ignored.
     */
    public void setHostValue(String name, float value) {
        int location = GLES20.glGetUniformLocation(mProgram, name);
        if (location >= 0) {
            GLES20.glUniform1f(location, value);
        }
    }

    /**
     * Texture coordinates of the four quad corners, as eight floats in the order of the quad's
     * corners; null means the plain mapping. The values are copied.
     */
    public void setTexVertices(float[] texVertices) {
        mTexBuffer.clear();
        // Always copies exactly eight floats. A shorter array throws IndexOutOfBoundsException,
        // and a longer one is read only to its eighth value.
        mTexBuffer.put(texVertices != null ? texVertices : DEFAULT_TEX_VERTICES, 0, DEFAULT_TEX_VERTICES.length);
        // put left the position at 8; rewinding makes GL read from the first coordinate.
        mTexBuffer.position(0);
    }

    /**
     * Draws the quad, then unbinds the texture and the program.
     */
    public void endScene() {
        // Looked up at every draw. An attribute the shaders lack comes back as -1 and is skipped,
        // not enabled.
        int positionLocation = GLES20.glGetAttribLocation(mProgram, "a_position");
        int texcoordLocation = GLES20.glGetAttribLocation(mProgram, "a_texcoord");
        if (positionLocation >= 0) {
            GLES20.glEnableVertexAttribArray(positionLocation);
            GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, mPositionBuffer);
        }
        if (texcoordLocation >= 0) {
            GLES20.glEnableVertexAttribArray(texcoordLocation);
            GLES20.glVertexAttribPointer(texcoordLocation, 2, GLES20.GL_FLOAT, false, 0, mTexBuffer);
        }

        // A strip of four vertices gives two triangles: bottom-left, bottom-right, top-left, then
        // bottom-right, top-left, top-right. Together they cover the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Disabling again leaves no attribute array pointing at these client buffers when other
        // code draws.
        if (positionLocation >= 0) {
            GLES20.glDisableVertexAttribArray(positionLocation);
        }
        if (texcoordLocation >= 0) {
            GLES20.glDisableVertexAttribArray(texcoordLocation);
        }
        // Unbinds only on the texture unit still active, which is the last one setRenderTarget
        // selected.
        if (mTextureTarget != 0) {
            GLES20.glBindTexture(mTextureTarget, 0);
        }
        GLES20.glUseProgram(0);
    }

    /**
     * Deletes the program; a second call does nothing.
     */
    public void release() {
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
    }

    private void setMatrix(String name, float[] matrix) {
        int location = GLES20.glGetUniformLocation(mProgram, name);
        if (location >= 0) {
            GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
        }
    }

    private static FloatBuffer toBuffer(float[] values) {
        // Four bytes per float; the eight quad values take 32 bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * Returns the compiled shader, or 0. On failure the reason is logged and the shader object is
     * deleted.
     */
    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            Log.e(TAG, "glCreateShader failed for type " + type);
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * If either shader fails, the other is deleted and 0 is returned. A link failure deletes the
     * program and also returns 0.
     */
    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);
            int[] linked = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
            // GL_TRUE is 1; anything else, such as 0, counts as a failed link.
            if (linked[0] != GLES20.GL_TRUE) {
                Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        } else {
            Log.e(TAG, "glCreateProgram failed");
        }
        // Once linked, the program keeps what it needs; the shader objects can go.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }
}
