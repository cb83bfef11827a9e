package com.melsatra.insta360.sdk.render.controller.gyro;

import com.melsatra.insta360.arutils.utils.MatrixUtil;
import com.melsatra.insta360.sdk.render.ext3d.ExtObject3D;
import android.util.Log;

import com.melsatra.insta360.arutils.utils.FulldataGyroStabilizerDecoder;
import com.melsatra.insta360.arutils.utils.GyroStabilizerDecoder;
import com.melsatra.insta360.arutils.utils.IGyroStabilizerDecoder;
import com.melsatra.insta360.arutils.utils.MetaUtil;
import com.melsatra.insta360.sdk.render.controller.PanoramaController;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.VR180_3DDualLenModel;
import com.melsatra.insta360.sdk.render.renderer.model.VR180_3DSingleLenModel;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import org.rajawali3d.ATransformable3D;
import org.rajawali3d.Object3D;
import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

/**
 * Anti shake controller for digital video
 */
public class VideoAntiShakeController extends PanoramaController {

    /**
     * default input gyro type, same as input video file
     */
    public static final int GYRO_INPUT_TYPE_DEFAULT = 0;

    /**
     * input gyro segment by segment
     * see {@link #VideoAntiShakeController(String, ISurfacePlayer, AntiShakeMode, int, int, float, ISegmentInputProgressCallback)}
     */
    public static final int GYRO_INPUT_TYPE_SEGMENT = 1;
    /**
     * Gyro input type for {@link VideoAntiShakeController}
     */
    public @interface GyroInputType {
    }

    public enum AntiShakeMode {
        DEFAULT,
        ROLLING_SHUTTER,
        ROLLING_SHUTTER_DIRECTIONAL,
        BULLET_TIME,
        ROLLING_SHUTTER_BULLET_TIME,
        DIRECTIONAL
    }

    private static final String TAG = "AntiShakeController";

    protected OnGyroDecodeGetter mGyroDecodeGetter;
    private IGyroStabilizerDecoder mGyroDecoder;
    private Matrix4 mNormalGyroRotate;

    /**
     * This records whether the last update carried a decode from outside. It is used only to log
     * when the source changes.
     */
    private boolean mUsingInnerGyroMatrix;
    private boolean mRSCEnabled;

    public VideoAntiShakeController(final GyroMatrixProvider provider) {
        super();
        // A null decode in this getter falls back to the provider's matrix at time 0.0.
        mFlags = 2;
        mGyroDecodeGetter = new OnGyroDecodeGetter() {
            @Override
            public void onUpdate(float[] gyroDecode) {
                if (gyroDecode == null) {
                    gyroDecode = provider.getMatrix(0.0);
                }
                setRenderModelPostMatrix(gyroDecode, provider.getGyroMatrixType());
            }
        };
    }

    /**
     * @param gyroDecodeGetter
     * @deprecated
     */
    @Deprecated
    public VideoAntiShakeController(OnGyroDecodeGetter gyroDecodeGetter) {
        super();
        mFlags = 2;
        mGyroDecodeGetter = gyroDecodeGetter;
    }

    private MCallback mCallback;

    public void setCallback(MCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Create a controller for anti shaking video without rolling shutter correction.
     *
     * @param filePath      the path of gyro data source,maybe original video/lrv video filepath or gyro file(.bin)
     * @param surfacePlayer used for getting correct gyro stabilizer decoder by time
     * @deprecated use {@link #VideoAntiShakeController(String, ISurfacePlayer, AntiShakeMode)}
     */
    @Deprecated
    public VideoAntiShakeController(String filePath, ISurfacePlayer surfacePlayer) {
        this(filePath, surfacePlayer, false);
    }

    /**
     * Create a controller for anti shaking video.
     *
     * @param filePath       the path of gyro data source,maybe original video/lrv video filepath or gyro file(.bin)
     * @param surfacePlayer  used for getting correct gyro stabilizer decoder by time
     * @param rollingShutter whether correct rolling shutter phenomena, this maybe better with an extra 0.5s offset.
     * @deprecated use {@link #VideoAntiShakeController(String, ISurfacePlayer, AntiShakeMode)}
     */
    @Deprecated
    public VideoAntiShakeController(String filePath, ISurfacePlayer surfacePlayer, boolean rollingShutter) {
        this(filePath, surfacePlayer, rollingShutter, false);
    }

    /**
     * Create a controller for anti shaking video.
     *
     * @param filePath            the path of gyro data source,maybe original video/lrv video filepath or gyro file(.bin)
     * @param surfacePlayer       used for getting correct gyro stabilizer decoder by time
     * @param enableRollingShutter whether correct rolling shutter phenomena, this maybe better with an extra 0.5s offset.
     * @param enableDirection     whether surport directional jitter
     * @deprecated use {@link #VideoAntiShakeController(String, ISurfacePlayer, AntiShakeMode)}
     */
    @Deprecated
    public VideoAntiShakeController(String filePath, ISurfacePlayer surfacePlayer, boolean enableRollingShutter, boolean enableDirection) {
        // The direction flag is ignored unless rolling shutter is on. (true, true) gives
        // ROLLING_SHUTTER_DIRECTIONAL, and (false, true) gives DEFAULT.
        this(filePath, surfacePlayer, enableRollingShutter ? (enableDirection ? AntiShakeMode.ROLLING_SHUTTER_DIRECTIONAL : AntiShakeMode.ROLLING_SHUTTER) : AntiShakeMode.DEFAULT);
    }

    /**
     * Create a controller for anti shaking video.
     *
     * @param filePath      the path of gyro data source,maybe original video/lrv video filepath or gyro file(.bin)
     * @param surfacePlayer used for getting correct gyro stabilizer decoder by time
     * @param antiShakeMode the anti shake mode, whether correct rolling shutter phenomena, this maybe better with an extra 0.5s offset.
     * @deprecated use {@link #VideoAntiShakeController(String, ISurfacePlayer, AntiShakeMode, int, float)}
     */
    @Deprecated
    public VideoAntiShakeController(String filePath, ISurfacePlayer surfacePlayer, AntiShakeMode antiShakeMode) {
        // This passes no rolling shutter parameter and a shutter speed of 0.
        this(filePath, surfacePlayer, antiShakeMode, 0, 0.0F);
    }

    /**
     * Create a controller for anti shaking video.
     *
     * @param filePath       the path of gyro data source,maybe original video/lrv video filepath or gyro file(.bin)
     * @param surfacePlayer  used for getting correct gyro stabilizer decoder by time
     * @param antiShakeMode  the anti shake mode, whether correct rolling shutter phenomena
     * @param rollingShutter when {@param rollingShutter} is TRUE, this maybe need a little extra offset for better result.
     * @param shutterSpeed   only used under rolling shutter mode, the shutter speed
     * @deprecated use {@link #VideoAntiShakeController(String, ISurfacePlayer, AntiShakeMode, int, int, float, ISegmentInputProgressCallback)}
     */
    @Deprecated
    public VideoAntiShakeController(String filePath, ISurfacePlayer surfacePlayer, AntiShakeMode antiShakeMode, int rollingShutter, float shutterSpeed) {
        // This uses the default input type with no segment callback.
        this(filePath, surfacePlayer, antiShakeMode, GYRO_INPUT_TYPE_DEFAULT, rollingShutter, shutterSpeed, null);
    }

    /**
     * Create a controller for anti shaking video without timestamp offset.
     *
     * @param filePath            the path of gyro data source,maybe original video(.insv/.lrv) or gyro file(.bin)
     * @param surfacePlayer       used for getting correct gyro stabilizer decoder by time
     * @param antiShakeMode       the anti shake mode
     * @param gyroInputType       gyro data input type
     * @param rollingShutterParam rolling shutter parameter
     * @param shutterSpeed        only used under rolling shutter mode, the shutter speed
     * @param callback            callback when input gyro segment by segment
     */
    public VideoAntiShakeController(String filePath, ISurfacePlayer surfacePlayer, AntiShakeMode antiShakeMode, @GyroInputType int gyroInputType, int rollingShutterParam, float shutterSpeed, ISegmentInputProgressCallback callback) {
        // The timestamp offset is fixed at 0 ms.
        this(filePath, surfacePlayer, antiShakeMode, gyroInputType, rollingShutterParam, shutterSpeed, callback, 0.0);
    }


    /**
     * Anti shake controller for digital video
     * <p>
     * 1) basic
     * <pre>
     *     new VideoAntiShakeController(videoPath, surfacePlayer, AntiShakeMode.DEFAULT, GYRO_INPUT_TYPE_DEFAULT, 0, 0, null);
     * </pre>
     * <p>
     * 2) advanced api
     * <pre>
     *     new VideoAntiShakeController(videoPath, surfacePlayer, antiShakeMode, gyroInputType, rollingShutterParam, shutterSpeed, callback, timeOffsetMs);
     * </pre>
     *
     * @param filePath           the path of gyro data source,maybe original video(.insv/.lrv) or gyro file(.bin)
     * @param surfacePlayer      used for getting correct gyro stabilizer decoder by time
     * @param antiShakeMode      the anti shake mode, whether correct rolling shutter phenomena, or correct directional shutter jelly
     * @param gyroInputType      gyro data input type
     * @param rollingShutterParam when {@param rollingShutter} is TRUE, this maybe need a little extra offset for better result.
     * @param shutterSpeed       only vowed under rolling shutter mode, the shutter speed
     * @param callback           callback when input gyro segment by segment
     * @param timeOffsetMs       the video/gyro timestamp offset in ms
     */
    public VideoAntiShakeController(String filePath, ISurfacePlayer surfacePlayer, AntiShakeMode antiShakeMode, @GyroInputType int gyroInputType, int rollingShutterParam, float shutterSpeed, final ISegmentInputProgressCallback callback, double timeOffsetMs) {

        // BULLET_TIME uses the full-data decoder without rolling shutter correction. The three
        // rolling shutter modes use the rolling shutter decoder. DEFAULT and DIRECTIONAL use
        // GyroStabilizerDecoder.
        if (antiShakeMode == AntiShakeMode.BULLET_TIME) {
            mGyroDecoder = new FulldataGyroStabilizerDecoder(filePath);
            mRSCEnabled = false;
        } else if (antiShakeMode == AntiShakeMode.ROLLING_SHUTTER_BULLET_TIME || antiShakeMode == AntiShakeMode.ROLLING_SHUTTER || antiShakeMode == AntiShakeMode.ROLLING_SHUTTER_DIRECTIONAL) {
            // decoder input type: 2 for segment input, 0 for video input
            int dataInputType = gyroInputType == GYRO_INPUT_TYPE_SEGMENT ? 2 : 0;
            // This wrapper always hands the decoder a non-null callback. With a null caller
            // callback, progress goes nowhere and interruption is never requested.
            mGyroDecoder = new RollingShutterGyroStabilizerDecoder(filePath, rollingShutterParam, shutterSpeed, dataInputType, antiShakeMode == AntiShakeMode.ROLLING_SHUTTER_BULLET_TIME, new IGyroStabilizerDecoder.ISegmentInputProgressCallback() {
                @Override
                public void onProgressChanged(int progress, int max, int type) {
                    if (callback != null) {
                        callback.onProgressChanged(progress, max, type);
                    }
                }

                @Override
                public boolean onInterruptInput() {
                    return callback != null && callback.onInterruptInput();
                }
            }, timeOffsetMs);
            // While mRSCEnabled is true, mGyroDecoder is a RollingShutterGyroStabilizerDecoder.
            // The casts in setRenderModelRSCMatrices and destroy depend on this.
            mRSCEnabled = true;

            if (antiShakeMode == AntiShakeMode.ROLLING_SHUTTER_DIRECTIONAL) {
                ((RollingShutterGyroStabilizerDecoder) mGyroDecoder).setDirectionalEnable(true);
            }

        } else {
            // The input type maps to the decoder's own input code: default gives 0 and segment
            // gives 2. This matches the rolling shutter branch above.
            if (gyroInputType == GYRO_INPUT_TYPE_DEFAULT) {
                mGyroDecoder = new GyroStabilizerDecoder(
                        filePath,
                        0,
                        timeOffsetMs,
                        antiShakeMode == AntiShakeMode.DIRECTIONAL,
                        null);
            } else if (gyroInputType == GYRO_INPUT_TYPE_SEGMENT) {
                mGyroDecoder = new GyroStabilizerDecoder(filePath,
                        2,
                        timeOffsetMs,
                        antiShakeMode == AntiShakeMode.DIRECTIONAL,
                        new IGyroStabilizerDecoder.ISegmentInputProgressCallback() {
                            @Override
                            public void onProgressChanged(int progress, int max, int type) {
                                if (callback != null) {
                                    callback.onProgressChanged(progress, max, type);
                                }
                            }

                            @Override
                            public boolean onInterruptInput() {
                                return callback != null && callback.onInterruptInput();
                            }
                        });
            }
            mRSCEnabled = false;
        }

        // Every decoder built above is forced to apply, whichever branch chose it.
        mGyroDecoder.forceApply(true);

        mFlags = 2;


        final GyroMatrixType type;
        // The matrix type is worked out once from the file path. Files recognised by any of the
        // three MetaUtil checks get ONE, and all others get AIR.
        if (MetaUtil.isVideoOfOne(filePath) || MetaUtil.isWorkOfOne2(filePath) || MetaUtil.isWorkOfEVO(filePath)) {
            type = GyroMatrixType.ONE;
        } else {
            type = GyroMatrixType.AIR;
        }
        mGyroDecodeGetter = new OnGyroDecodeGetter() {
            @Override
            public void onUpdate(float[] gyroDecode) {

                if (surfacePlayer != null) {

                    // With no decode passed in, the frame time is read from the player's extras.
                    // If the player neither uses a GL target nor reads extras, the time stays 0.
                    if (gyroDecode == null) {
                        long currentPosition = 0;
                        if (surfacePlayer.useGLTarget()) {
                            currentPosition = surfacePlayer.getExtra().getLong("glOriginalPts");
                        } else if (surfacePlayer.readExtras()) {
                            if (surfacePlayer.getExtra().containsKey("frameSrcTime")) {
                                // frameSrcTime is multiplied by 1000 before use, while the pts
                                // keys are used as they are. A frameSrcTime of 33 becomes 33000.
                                currentPosition = surfacePlayer.getExtra().getLong
                                        ("frameSrcTime") * 1000;
                            } else {
                                currentPosition = surfacePlayer.getExtra().getLong("originalPts");
                            }
                        }
                        // Rolling shutter correction writes per-frame correction matrices to the
                        // holder instead of a single post matrix.
                        if (mRSCEnabled) {
                            setRenderModelRSCMatrices(currentPosition, type);
                        } else {
                            gyroDecode = mGyroDecoder.getMatrix(currentPosition, false);

                            setRenderModelPostMatrix(gyroDecode, type);
                        }
                    } else {
                        // A decode supplied by the caller is used directly, and the decoder is not
                        // asked.
                        setRenderModelPostMatrix(gyroDecode, type);
                    }
                }
            }

        };
    }

    /**
     * set the flag for eliminating directional shake.
     *
     * @param enable
     */
    public void setDirectionalEnable(boolean enable) {
        if (mGyroDecoder != null) {
            if (mGyroDecoder instanceof RollingShutterGyroStabilizerDecoder) {
                ((RollingShutterGyroStabilizerDecoder) mGyroDecoder).setDirectionalEnable(enable);
            } else if (mGyroDecoder instanceof GyroStabilizerDecoder) {
                ((GyroStabilizerDecoder) mGyroDecoder).setDirectionalEnable(enable);
            }
        }
    }

    public void setGyroInvert(boolean flip) {
        if (flip) {
            // Rajawali's Quaternion takes w first, so (0, 0, 0, 1) is a half turn about the z
            // axis.
            mNormalGyroRotate = new Quaternion(0, 0, 0, 1).toRotationMatrix();
        } else {
            mNormalGyroRotate = null;
        }
    }

    /**
     * check whether eliminated directional shake.
     */
    public boolean isDirectionalEnable() {
        // Only the rolling shutter decoder is queried. With any other decoder this returns false.
        if (mGyroDecoder != null && mGyroDecoder instanceof RollingShutterGyroStabilizerDecoder) {
            return ((RollingShutterGyroStabilizerDecoder) mGyroDecoder).isDirectionalEnable();
        }
        return false;
    }

    /**
     * check whether enable correct rolling shutter.
     */
    public boolean isRSCEnabled() {
        return mRSCEnabled;
    }

    public Matrix4 transformGyroToUVMatrix(float[] gyro, GyroMatrixType gyroMatrixType) {
        Matrix4 matrix = new Matrix4(gyro);
        // The gyro array is transposed here. The vertex path below does not transpose.
        matrix.transpose();
        if (gyroMatrixType != GyroMatrixType.ONE) {
            // The mask negates the entries that link the third axis with the first two. These are
            // rows 0 and 1 at column 2, and row 2 at columns 0 and 1. Every other entry is kept.
            // It applies to every type except ONE, the opposite of the vertex path.
            Matrix4 matrix2 = new Matrix4(new float[]{
                    1, 1, -1, 1,
                    1, 1, -1, 1,
                    -1, -1, 1, 1,
                    1, 1, 1, 1
            });
            MatrixUtil.dotMultiply(matrix, matrix2);
        }
        return matrix;
    }

    public Quaternion transformGyroToVertexQuaternion(float[] gyro, GyroMatrixType gyroMatrixType) {
        Quaternion quaternion = new Quaternion();
        Matrix4 matrix4 = new Matrix4(gyro);
        // The same sign mask is used here, but only for ONE.
        if (gyroMatrixType == GyroMatrixType.ONE) {
            Matrix4 matrix2 = new Matrix4(new float[]{
                    1, 1, -1, 1,
                    1, 1, -1, 1,
                    -1, -1, 1, 1,
                    1, 1, 1, 1
            });
            MatrixUtil.dotMultiply(matrix4, matrix2);
        }
        quaternion.fromMatrix(matrix4);
        double[] euler = QuaternionUtils.quaternion2euler(quaternion);
        // The middle Euler angle is negated and the other two are kept before the quaternion is
        // rebuilt.
        quaternion = QuaternionUtils.angleQuaternion(euler[0], -euler[1], euler[2]);
        return quaternion;
    }

    private void setRenderModelRSCMatrices(long timestamp, GyroMatrixType gyroMatrixType) {
        if (mHolders == null) {
            return;
        }
        // Each pass points the decoder at the current holder and writes the correction there.
        for (ATransformable3D model : mHolders) {
            ((RollingShutterGyroStabilizerDecoder) mGyroDecoder).setHolder((Object3D) model);
            ((RollingShutterGyroStabilizerDecoder) mGyroDecoder).setRSCEnabled(true);
            ExtObject3D object3D = (ExtObject3D) ((RollingShutterGyroStabilizerDecoder) mGyroDecoder).getHolder();

            // Planar models take two correction matrix sets and other models take one. Nothing is
            // written unless the holder and every needed set are non-null.
            if (model instanceof PlanarRenderModel) {
                float[] rsc = ((RollingShutterGyroStabilizerDecoder) mGyroDecoder).getRSCMatrices(timestamp, false);
                float[] rsc2 = ((RollingShutterGyroStabilizerDecoder) mGyroDecoder).getRSCMatrices2(timestamp, false);
                if (object3D != null && rsc != null && rsc2 != null) {
                    object3D.setRSCMatrices(rsc);
                    object3D.setRSCMatrices2(rsc2);
                }
            } else {
                float[] rsc = ((RollingShutterGyroStabilizerDecoder) mGyroDecoder).getRSCMatrices(timestamp, false);
                if (object3D != null && rsc != null) {
                    object3D.setRSCMatrices(rsc);
                }
            }
        }
    }

    private void setRenderModelPostMatrix(float[] gyrodecode, GyroMatrixType gyroMatrixType) {
        // A null decode leaves every model with its previous orientation.
        if (mHolders == null || gyrodecode == null) {
            return;
        }

        for (ATransformable3D model : mHolders) {
            // The raw gyro matrix is stored on every model before any model-specific transform.
            ((ExtObject3D) model).setOriginGyroMatrix(new Matrix4(gyrodecode));
            if (model instanceof PlanarRenderModel) {
                Matrix4 matrix;
                // VR180 models take the untransformed gyro matrix as their post matrix.
                if (model instanceof VR180_3DDualLenModel || model instanceof VR180_3DSingleLenModel) {
                    matrix = ((ExtObject3D) model).getOriginGyroMatrix();
                } else {
                    matrix = transformGyroToUVMatrix(gyrodecode, gyroMatrixType);
                }
                ((PlanarRenderModel) model).setPostMatrix(matrix);
            } else {
                // Non-planar models are rotated through their orientation instead of a post
                // matrix.
                Quaternion quaternion = transformGyroToVertexQuaternion(gyrodecode, gyroMatrixType);
                model.setOrientation(quaternion);
            }
        }

    }

    public void setGyroDecodeGetter(OnGyroDecodeGetter getter) {
        mGyroDecodeGetter = getter;
    }

    public void update(float[] gyroDecode) {
        // After destroy the getter is null, so updates do nothing.
        if (mGyroDecodeGetter != null) {
            mGyroDecodeGetter.onUpdate(gyroDecode);
        }
    }

    @Override
    public void onUpdate(int syncKey, Object... params) {
        if (mEnabled && updateEnabled(syncKey)) {
            float[] gyroDecode = null;
            // A decode is taken only when exactly two params are given and the second is non-null.
            // Otherwise the getter works out the matrix itself.
            if (params.length == 2 && params[1] != null) {
                gyroDecode = (float[]) params[1];
            }
            boolean gyroDecodeOriginEnable = gyroDecode != null;
            // The source switch is logged only when it changes, not on every frame.
            if (mUsingInnerGyroMatrix != gyroDecodeOriginEnable) {
                Log.i(TAG, "use " + (gyroDecodeOriginEnable ? "inner" : "outside") + " gyro info");
            }
            mUsingInnerGyroMatrix = gyroDecodeOriginEnable;
            update(gyroDecode);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    @Override
    public void destroy() {
        // Rolling shutter correction is turned off on the decoder before the base controller is
        // torn down.
        if (mRSCEnabled && mGyroDecoder != null) {
            ((RollingShutterGyroStabilizerDecoder) mGyroDecoder).setRSCEnabled(false);
        }
        super.destroy();
        mGyroDecodeGetter = null;
    }

    public interface ISegmentInputProgressCallback {
        int PROGRESS_TYPE_INPUT_GYRO = 1;
        int PROGRESS_TYPE_LOAD_GYRO = 0;

        boolean onInterruptInput();

        void onProgressChanged(int progress, int max, int type);
    }

    public interface MCallback {
        void callback(ATransformable3D model);
    }

}
