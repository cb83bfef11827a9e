/*
 * Drives the orientation of the renderer's holders from a head tracker, so that turning the device
 * turns the panorama view. setEnabled starts or stops a HeadTrackerNew, whose callbacks record the
 * initial device rotation, snap later rotations to 90-degree steps and pass them to the activity
 * listener. On each render update, update reads the tracker's latest head-view matrix, converts it
 * to a quaternion corrected for the current and initial rotation, and applies optional pitch and
 * roll locks. It then eases every holder toward that quaternion for a transition period before
 * setting it directly. mSyncObject guards the tracker between the tracking callbacks and the
 * render path.
 */
package com.melsatra.insta360.sdk.render.controller;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.annotation.NonNull;
import android.util.Log;

import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.ATransformable3D;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

public class VR180HeadTrackerController extends PanoramaController
{
  private static final String TAG = "VR180HeadTrackerC";
  private Context mContext;
  private Insta360PanoRenderer mRenderer;
  private HeadTrackerNew sHeadTracker;
  private boolean mHeadTrackerEnabled = false;
  /**
   * Fraction of the remaining angle that each slerp step during a transition covers.
   */
  private float TRANSITION_PERCENT = 0.1F;
  /**
   * Steps of eased transition left; reset sets it to the frame rate, so about one second, and -1
   * means the renderer's frame rate is still unknown.
   */
  private int TRANSITION_COUNTER = 0;
  /**
   * Raw rotation reported by the tracker at start, kept unremapped so updateHeadTracker can choose
   * its correction from it.
   */
  private int mInitalOrientation;
  /**
   * Device rotation in degrees (0, 90, 180 or 270); -1 until the tracker reports its initial
   * rotation.
   */
  private int mCurrentOrientation = -1;
  // Bit mask of allowed orientations: bit n enables n * 90 degrees
  private int mScreenOrientation = 10;
  private Object mSyncObject = new Object();
  /**
   * Only read when tracking starts, so a change applies from the next start.
   */
  private boolean mMagEnable;

  private boolean mNeedLockPitchRoll = false;
  private boolean mNeedLockRoll = false;
  /**
   * Lock angles are in degrees and are converted to radians where applied.
   */
  private double mLockPitchAngle = -1.0D;
  private double mLockRollAngle = -1.0D;
  private double mCurrentHTPitch;
  private double mCurrentHTRoll;
  private ActivityOrientationChange mActivityOrientationListener;
  /**
   * Filled by the tracker under mSyncObject; if the tracker is missing, the previous frame's
   * values are reused.
   */
  private float[] mHeadViewMatrix = new float[16];
  private Matrix4 mHeadViewMatrix4 = new Matrix4();

  private Quaternion mCameraOrientation = new Quaternion();

  public VR180HeadTrackerController(@NonNull Context context, @NonNull VR180HeadTrackerController.ActivityOrientationChange listener)
  {
    this.mContext = context;
    this.mFlags = 2;
    this.mActivityOrientationListener = listener;
  }

  public void destroy()
  {
    super.destroy();
    stopTracking();
    this.mCameraOrientation = null;
    this.mHeadViewMatrix4 = null;
    this.mHeadViewMatrix = null;
    this.mRenderer = null;
  }

  /**
   * Fills in the transition length that reset could not compute before a renderer existed.
   */
  public void setRenderer(Insta360PanoRenderer renderer)
  {
    this.mRenderer = renderer;
    if (this.TRANSITION_COUNTER == -1) {
      this.TRANSITION_COUNTER = ((int)this.mRenderer.getFrameRate());
    }
  }

  /**
   * Maps an ActivityInfo constant to the allowed-rotation mask, e.g.
   * SCREEN_ORIENTATION_SENSOR_PORTRAIT gives 5, bits 0 and 2, allowing 0 and 180 degrees.
   */
  public void setScreenOrientation(int screenOrientation)
  {
    switch (screenOrientation) {
      case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
        this.mScreenOrientation = 8;
        break;
      case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
        this.mScreenOrientation = 2;
        break;
      case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
      case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
        this.mScreenOrientation = 10;
        break;
      case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
      case ActivityInfo.SCREEN_ORIENTATION_NOSENSOR:
      case ActivityInfo.SCREEN_ORIENTATION_LOCKED:
        this.mScreenOrientation = 1;
        break;
      case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
        this.mScreenOrientation = 4;
        break;
      case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
      case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
        this.mScreenOrientation = 5;
        break;
      case ActivityInfo.SCREEN_ORIENTATION_USER:
      case ActivityInfo.SCREEN_ORIENTATION_BEHIND:
      case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
      case ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR:
      case ActivityInfo.SCREEN_ORIENTATION_FULL_USER:
      default:
        this.mScreenOrientation = 15;
    }
  }

  private void setCurrentOrientation()
  {
    int[] orientations = { 0, 270, 180, 90 };
    List list = new ArrayList();
    for (int orientation : orientations) {
      if (checkOrientationEnabled(orientation)) {
        list.add(Integer.valueOf(orientation));
      }
    }
    if (list.isEmpty()) {
      return;
    }
    if (list.contains(Integer.valueOf(this.mCurrentOrientation)))
      return;
  }

  /**
   * Integer division picks the bit, e.g. 270 / 90 = 3 gives 8, and the default mask 10 & 8 is
   * non-zero, so 270 is allowed.
   */
  private boolean checkOrientationEnabled(int orientation)
  {
    return (this.mScreenOrientation & (int)Math.pow(2.0D, orientation / 90)) != 0;
  }

  /**
   * Repeats and rotations outside the mask are dropped; other accepted values are stored but only
   * 0, 90, 180 and 270 reach the listener.
   */
  public void updateOrientation(int orientation) {
    if (orientation == this.mCurrentOrientation) {
      return;
    }
    if (!(checkOrientationEnabled(orientation))) {
      return;
    }

    this.mCurrentOrientation = orientation;
    if (this.mActivityOrientationListener != null) {
      Log.i("VR180HeadTrackerC", "updateOrientation:" + this.mCurrentOrientation);
      switch (this.mCurrentOrientation) {
      case 270:
        this.mActivityOrientationListener.onOrientationChange(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        break;
      case 180:
        Log.e("VR180HeadTrackerC", " update orientation 180 ???");
        this.mActivityOrientationListener.onOrientationChange(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        break;
      case 90:
        this.mActivityOrientationListener.onOrientationChange(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        break;
      case 0:
        Log.e("VR180HeadTrackerC", " update orientation 0 ???");
        this.mActivityOrientationListener.onOrientationChange(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }
    }
    else Log.e("VR180HeadTrackerC", "updateOrientation: mActivityOrientationListener null");
  }

  /**
   * -1 is skipped; a new rotation is taken only when it is more than 60 degrees from the current
   * one, which keeps small tilts from flipping the screen.
   */
  private void orientationChanged(int orientation)
  {
    int angle;
    if (orientation == -1) {
      return;
    }
    // Uses the shorter way around the circle, e.g. 10 against 270 gives 260, then 100.
    if ((angle = Math.abs(orientation - this.mCurrentOrientation)) > 180)
      angle = 360 - angle;
    if (angle > 60) {
      // Rounds to the nearest quarter turn, e.g. 350 gives 395 / 90 * 90 = 360, and % 360 gives 0.
      updateOrientation((orientation + 45) / 90 * 90 % 360);
    }
  }

  private void updateHeadTracker()
  {
    // Reads under the lock so the tracker cannot be stopped and cleared during the copy.
    synchronized (this.mSyncObject) {
      if (this.sHeadTracker != null)
        this.sHeadTracker.getLastHeadView(this.mHeadViewMatrix, 0);
      else {
        Log.e("VR180HeadTrackerC", "unexpected null");
      }
    }
    this.mHeadViewMatrix4.setAll(this.mHeadViewMatrix);
    this.mCameraOrientation.fromMatrix(this.mHeadViewMatrix4);
    // Corrects the tracker quaternion for how the device was held at start versus now; sign flips
    // on the vector part mirror the rotation axis, and flipping all three inverts a unit rotation.
    // A current rotation of 180 is left as is, and 0 only logs.
    switch (this.mCurrentOrientation) {
    case 270:
      switch (this.mInitalOrientation) {
      case 90:
        Matrix4 m = this.mCameraOrientation.toRotationMatrix();
        m.rotate(Vector3.Axis.Y, 180.0D);
        this.mCameraOrientation.fromMatrix(m);
        this.mCameraOrientation.x *= -1.0D;
        this.mCameraOrientation.z *= -1.0D;
        break;
      case 0:
        m = this.mCameraOrientation.toRotationMatrix();
        m.rotate(Vector3.Axis.Z, 180.0D);
        this.mCameraOrientation.fromMatrix(m);

        this.mCameraOrientation.x *= -1.0D;
        this.mCameraOrientation.y *= -1.0D;
        break;
      case 180:
        m = this.mCameraOrientation.toRotationMatrix();
        m.rotate(Vector3.Axis.Z, 180.0D);
        this.mCameraOrientation.fromMatrix(m);
        this.mCameraOrientation.x *= -1.0D;
        this.mCameraOrientation.y *= -1.0D;
        break;
      case 270:
        this.mCameraOrientation.x *= -1.0D;
        this.mCameraOrientation.y *= -1.0D;
        this.mCameraOrientation.z *= -1.0D;
      }

      break;
    case 90:
      switch (this.mInitalOrientation) {
      case 0:
        this.mCameraOrientation.z *= -1.0D;
        break;
      case 270:
        Matrix4 m = this.mCameraOrientation.toRotationMatrix();
        m.rotate(Vector3.Axis.Z, -180.0D);
        this.mCameraOrientation.fromMatrix(m);
        break;
      case 90:
        m = this.mCameraOrientation.toRotationMatrix();
        m.rotate(Vector3.Axis.Z, 180.0D);
        m.rotate(Vector3.Axis.Y, 180.0D);
        this.mCameraOrientation.fromMatrix(m);
        this.mCameraOrientation.x *= -1.0D;
        this.mCameraOrientation.z *= -1.0D;
        break;
      case 180:
        this.mCameraOrientation.z *= -1.0D;
      }

      break;
    case 180:
      break;
    default:
      Log.i("VR180HeadTrackerC", "mCurrentOrientation " + this.mCurrentOrientation);
    }

    // Locks are applied after the rotation correction, so locked angles are measured in the
    // corrected frame.
    handleOrientationLock();
  }

  /**
   * The tracker is read and holders moved only when enabled, holders exist and the base class
   * accepts renderFlag.
   */
  public void onUpdate(int renderFlag, Object... param)
  {
    if ((this.mEnabled) && (getHolders() != null) && 
      (updateEnabled(renderFlag)))
      update();
  }

  /**
   * The corrected camera orientation is computed once and shared by all holders in this call.
   */
  private void update()
  {
    updateHeadTracker();
    ATransformable3D[] holders = getHolders();
    if (holders != null) {
      for (ATransformable3D holder : holders) {
        if (holder != null) {
          // The counter drops once per holder, not once per call, so with two holders a 30-step
          // transition ends after 15 calls.
          if (this.TRANSITION_COUNTER > 0) {
            --this.TRANSITION_COUNTER;
            // Moves 10% from the holder's present orientation toward the target, giving an easing
            // that slows as it closes in.
            Quaternion q = Quaternion.slerpAndCreate(holder.getOrientation(), this.mCameraOrientation, this.TRANSITION_PERCENT);
            double[] orientation = QuaternionUtils.quaternion2euler(q);

            this.mCurrentHTPitch = Math.toDegrees(orientation[2]);
            this.mCurrentHTRoll = Math.toDegrees(orientation[1]);
            // The lock is applied again because slerping between two locked orientations need not
            // keep the locked angles; pitch-roll lock wins over roll-only lock.
            if (this.mNeedLockPitchRoll) {
              q = QuaternionUtils.angleQuaternion(Math.toRadians(this.mLockPitchAngle), orientation[0], Math.toRadians(this.mLockRollAngle));
            } else if (this.mNeedLockRoll) {
              q = QuaternionUtils.angleQuaternion(orientation[2], orientation[0], Math.toRadians(this.mLockRollAngle));
            }
            setHolderOrientation(holder, q);
          } else {
            setHolderOrientation(holder, this.mCameraOrientation);
          }
        }
      }
    }
  }

  /**
   * Updated only while a lock is active or a transition runs, and taken before the lock, so it
   * reports the tracked angle rather than the locked one.
   */
  public double getCurrentPitchOfHeadTrackerOrientation() {
    return this.mCurrentHTPitch;
  }

  public double getCurrentRollOfHeadTrackerOrientation() {
    return this.mCurrentHTRoll;
  }

  /**
   * Angles in degrees; stays active until unlockPitchRoll, and unlockRoll does not clear it.
   */
  public void lockPitchRoll(double pitch, double roll) {
    this.mNeedLockPitchRoll = true;
    this.mLockPitchAngle = pitch;
    this.mLockRollAngle = roll;
  }

  public void lockRoll(double roll) {
    this.mNeedLockRoll = true;
    this.mLockRollAngle = roll;
  }

  public void unlockRoll() {
    this.mNeedLockRoll = false;
  }

  /**
   * Works on a copy so mCameraOrientation changes only through the final setAll; the remaining
   * Euler angle orientation[0] always passes through.
   */
  private void handleOrientationLock() {
    if (this.mCameraOrientation == null) {
      return;
    }

    if ((!(this.mNeedLockPitchRoll)) && (!(this.mNeedLockRoll))) {
      return;
    }

    Quaternion q = new Quaternion();
    q.setAll(this.mCameraOrientation);
    double[] orientation = QuaternionUtils.quaternion2euler(q);

    this.mCurrentHTPitch = Math.toDegrees(orientation[2]);
    this.mCurrentHTRoll = Math.toDegrees(orientation[1]);
    if (this.mNeedLockPitchRoll) {
      q = QuaternionUtils.angleQuaternion(Math.toRadians(this.mLockPitchAngle), orientation[0], Math.toRadians(this.mLockRollAngle));
    } else if (this.mNeedLockRoll) {
      q = QuaternionUtils.angleQuaternion(orientation[2], orientation[0], Math.toRadians(this.mLockRollAngle));
    }
    this.mCameraOrientation.setAll(q);
  }

  public void unlockPitchRoll() {
    this.mNeedLockPitchRoll = false;
  }

  private void setHolderOrientation(ATransformable3D holder, Quaternion orientation)
  {
    holder.setOrientation(orientation);
  }

  /**
   * With no renderer yet, -1 stops any easing until setRenderer supplies the frame rate.
   */
  public void reset()
  {
    if (this.mRenderer == null)
      this.TRANSITION_COUNTER = -1;
    else
      this.TRANSITION_COUNTER = ((int)this.mRenderer.getFrameRate());
  }

  public void setMagEnable(boolean enable)
  {
    Log.i("VR180HeadTrackerC", " setMagEnable " + enable);
    this.mMagEnable = enable;
  }

  /**
   * Acts only on a change of state: enabling resets the transition so holders ease into the new
   * orientation, disabling stops the sensor.
   */
  public void setEnabled(boolean enabled)
  {
    if ((enabled) && (!(this.mEnabled))) {
      reset();
      startTracking();
    } else if ((this.mEnabled) && (!(enabled))) {
      stopTracking();
    }
    super.setEnabled(enabled);
  }

  /**
   * stopTracking clears any earlier tracker first, so the check inside the lock only fires if
   * another tracker was created between the two locked sections.
   */
  private void startTracking() {
    stopTracking();
    synchronized (this.mSyncObject) {
      if (this.sHeadTracker != null) {
        throw new IllegalArgumentException("headtracker not null");
      }
      this.sHeadTracker = new HeadTrackerNew(this.mContext);
      this.sHeadTracker.setOrientationListener(new HeadTrackerNew.OrientationListener() {

        // A portrait start (0 or 180) is stored as landscape (270 or 90) for the current rotation,
        // while mInitalOrientation keeps the raw value.
        public void onInitOrietation(int orietation) {
          VR180HeadTrackerController.this.mCurrentOrientation = orietation;
          VR180HeadTrackerController.this.mInitalOrientation = orietation;
          if (VR180HeadTrackerController.this.mActivityOrientationListener != null) {
            Log.i("VR180HeadTrackerC", "onInitOrietation:" + VR180HeadTrackerController.this.mCurrentOrientation);
            switch (VR180HeadTrackerController.this.mInitalOrientation) {
            case 270:
              VR180HeadTrackerController.this.mActivityOrientationListener.onOrientationChange(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
              break;
            case 180:
              VR180HeadTrackerController.this.mCurrentOrientation = 90;
              VR180HeadTrackerController.this.mActivityOrientationListener.onOrientationChange(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
              break;
            case 90:
              VR180HeadTrackerController.this.mActivityOrientationListener.onOrientationChange(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
              break;
            case 0:
              VR180HeadTrackerController.this.mCurrentOrientation = 270;
              VR180HeadTrackerController.this.mActivityOrientationListener.onOrientationChange(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

          }
          else
            Log.e("VR180HeadTrackerC", " mActivityOrientationListener null");
        }

        // Later rotation reports go through the 60-degree threshold in orientationChanged.
        public void onOrietationChange(int o)
        {
          VR180HeadTrackerController.this.orientationChanged(o);
        }
      });
      Insta360Log.i("VR180HeadTrackerC", "start");
      this.sHeadTracker.startTracking(this.mMagEnable);
    }
  }

  /**
   * Leaves sHeadTracker null, which startTracking requires and updateHeadTracker reports by
   * logging.
   */
  private void stopTracking() {
    synchronized (this.mSyncObject) {
      if (this.sHeadTracker != null) {
        Insta360Log.i("VR180HeadTrackerC", "stop");
        this.sHeadTracker.stopTracking();
        this.sHeadTracker = null;
      }
    }
  }

  /**
   * stopTracking does nothing when the tracker is already null, so running after an earlier
   * destroy does not stop it twice.
   */
  protected void finalize()
  {
    destroy();
  }

  /**
   * Receives ActivityInfo screen-orientation constants, chosen in updateOrientation and
   * onInitOrietation.
   */
  public static abstract interface ActivityOrientationChange
  {
    public abstract void onOrientationChange(int paramInt);
  }
}
