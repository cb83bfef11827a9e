/*
 * Keeps named uniform values for a Rajawali vertex shader and uploads them to GL. The setters only
 * fill a name-to-value map. setLocations resolves a location for each name present at that moment,
 * and applyParams sends each value with the GL call that matches its runtime type. Uniforms set
 * after setLocations are therefore ignored until locations are resolved again.
 */
package com.melsatra.insta360.sdk.render.ext3d.shaders;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.HashMap;

import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector2;
import org.rajawali3d.math.vector.Vector3;

/**
 * 支持更多类型的
 * 自定义的全局变量
 */
public class CustomedVertexShader extends VertexShader {

    /**
     * Filled only in setLocations; a negative location is kept and later skipped.
     */
    private HashMap<String, Integer> mUniformHandle = new HashMap<>();
    /**
     * Holds Float, Integer, Vector2, Vector3, Matrix4 or float[]; a repeated name overwrites the
     * previous value and type.
     */
    private HashMap<String, Object> mUniforms = new HashMap<>();

    public CustomedVertexShader(int resourceId) {
        super(resourceId);
    }

    public CustomedVertexShader(String shader) {
        super(shader);
    }

    public void setFloatUniform(String name, Float value) {
        mUniforms.put(name, value);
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
     * Converted to Matrix4 so it is uploaded as a mat4; a plain float[] entry means a mat3.
     */
    public void setMatrix4fUniform(String name, float[] value) {
        mUniforms.put(name, new Matrix4(value));
    }

    public void setMatrix4fUniform(String name, Matrix4 value) {
        mUniforms.put(name, value);
    }

    /**
     * The array goes in unchanged and is read as 9 floats for a single mat3.
     */
    public void setMatrix3fUniform(String name, float[] value) {
        mUniforms.put(name, value);
    }

    @Override
    public void setLocations(final int programHandle) {
        super.setLocations(programHandle);
        // Only names already in the map get a location, so setters must run before this method.
        for (String name : mUniforms.keySet()) {
            int uHandle = getUniformLocation(programHandle, name);
            mUniformHandle.put(name, uHandle);
        }
    }

    @Override
    public void applyParams() {
        super.applyParams();
        for (String name : mUniforms.keySet()) {
            // A null handle means the name was added after setLocations.
            if (mUniformHandle.get(name) == null) {
                continue;
            }
            int uHandle = mUniformHandle.get(name);
            // Locations below zero mark uniforms the linked program does not expose.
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
    }

    /**
     * Sets a mat4 uniform by name on the current program.
     */
    public void setUniformMatrix4fv(String name, float[] value) {
        // The location is resolved each call and the value is written immediately, outside the map
        // that applyParams replays.
        GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, name), 1, false, value, 0);
    }
}
