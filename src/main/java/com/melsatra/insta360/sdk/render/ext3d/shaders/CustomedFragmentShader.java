/*
 * Keeps named uniform values and float vertex-attribute buffers for a Rajawali fragment shader and
 * uploads them to GL. The setters only record values in maps. setLocations then resolves a GL
 * location for every name recorded so far, and applyParams uploads each value with the GL call
 * chosen by its runtime type. A value must therefore be set before setLocations runs, or it has no
 * handle and is skipped. setUniformMatrix4fv bypasses the maps and writes to the program at once.
 */
package com.melsatra.insta360.sdk.render.ext3d.shaders;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.HashMap;

import org.rajawali3d.materials.shaders.FragmentShader;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector2;
import org.rajawali3d.math.vector.Vector3;

/**
 * 支持更多类型的
 * 自定义的全局变量和 Attribute
 */
public class CustomedFragmentShader extends FragmentShader {

    /**
     * Uniform name to location, filled only by setLocations; a negative location is stored as-is
     * and skipped later.
     */
    public HashMap<String, Integer> mUniformHandle = new HashMap<>();
    /**
     * The runtime class of each value picks the upload call. Setting the same name again replaces
     * both the value and its type.
     */
    private HashMap<String, Object> mUniforms = new HashMap<>();
    private HashMap<String, Integer> mAttribHandle = new HashMap<>();
    /**
     * Client-side buffers, read as two floats per vertex in applyParams.
     */
    private HashMap<String, FloatBuffer> mAttribs = new HashMap<>();

    public CustomedFragmentShader(int resourceId) {
        super(resourceId);
    }

    public CustomedFragmentShader(String shader) {
        super(shader);
    }

    public void setFloatUniform(String name, Float value) {
        mUniforms.put(name, value);
    }

    public void setVertexAttrib(String name, FloatBuffer value) {
        mAttribs.put(name, value);
    }

    public void setIntegerUniform(String name, Integer value) {
        mUniforms.put(name, value);
    }

    public void setVector2Uniform(String name, Vector2 value) {
        mUniforms.put(name, value);
    }

    public void setVector3Uniform(String name, Vector3 value) {
        mUniforms.put(name, value);
    }

    /**
     * Wrapping the array in a Matrix4 makes it upload as a mat4, because a raw float[] is uploaded
     * as a mat3.
     */
    public void setMatrix4fUniform(String name, float[] value) {
        mUniforms.put(name, new Matrix4(value));
    }

    public void setMatrix4fUniform(String name, Matrix4 value) {
        mUniforms.put(name, value);
    }

    /**
     * Stored as a raw array, so applyParams reads 9 floats from offset 0 for one mat3.
     */
    public void setMatrix3fUniform(String name, float[] value) {
        mUniforms.put(name, value);
    }

    @Override
    public void setLocations(final int programHandle) {
        super.setLocations(programHandle);
        for (String name : mUniforms.keySet()) {
            int uHandle = getUniformLocation(programHandle, name);
            mUniformHandle.put(name, uHandle);
        }
        for (String name : mAttribs.keySet()) {
            // The attribute array is enabled here, once per location pass, rather than on every
            // applyParams.
            int handle = GLES20.glGetAttribLocation(programHandle, name);
            GLES20.glEnableVertexAttribArray(handle);
            mAttribHandle.put(name, handle);
        }
    }

    @Override
    public void applyParams() {
        super.applyParams();
        for (String name : mUniforms.keySet()) {
            // A name set after the last setLocations has no handle yet and is skipped until
            // locations are resolved again.
            if (mUniformHandle.get(name) == null) {
                continue;
            }
            int uHandle = mUniformHandle.get(name);
            // A negative location means the program has no active uniform of that name, so nothing
            // is uploaded.
            if (uHandle >= 0) {
                Object value = mUniforms.get(name);
                if (value instanceof Float) {
                    GLES20.glUniform1f(uHandle, (float) value);
                } else if (value instanceof Vector2) {
                    float data[] = new float[2];
                    data[0] = (float) ((Vector2) value).getX();
                    data[1] = (float) ((Vector2) value).getY();
                    GLES20.glUniform2fv(uHandle, 1, FloatBuffer.wrap(data));
                } else if (value instanceof Matrix4) {
                    GLES20.glUniformMatrix4fv(uHandle, 1, false, ((Matrix4) value).getFloatValues(), 0);
                } else if (value instanceof float[]) {
                    GLES20.glUniformMatrix3fv(uHandle, 1, false, (float[]) value, 0);
                } else if (value instanceof Vector3) {
                    float data[] = new float[3];
                    data[0] = (float) ((Vector3) value).x;
                    data[1] = (float) ((Vector3) value).y;
                    data[2] = (float) ((Vector3) value).z;
                    GLES20.glUniform3fv(uHandle, 1, FloatBuffer.wrap(data));
                } else if (value instanceof Integer) {
                    GLES20.glUniform1i(uHandle, (Integer) value);
                }
            }
        }
        for (String name : mAttribs.keySet()) {
            Integer aHandle = mAttribHandle.get(name);
            if (aHandle != null && aHandle >= 0) {
                // Size 2 with stride 0 reads tightly packed vec2 data from the buffer's current
                // position.
                GLES20.glVertexAttribPointer(aHandle, 2, GLES20.GL_FLOAT, false, 0, mAttribs.get(name));
            }
        }
    }

    /**
     * Sets a mat4 uniform by name on the current program.
     */
    public void setUniformMatrix4fv(String name, float[] value) {
        // The location is looked up on every call, and the value is not kept in the maps, so
        // applyParams does not reapply it.
        GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, name), 1, false, value, 0);
    }
}
