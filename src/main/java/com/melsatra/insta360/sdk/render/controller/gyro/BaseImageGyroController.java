/*
 * Base for image controllers whose orientation is computed by getGyroQuaternion. The result is
 * pushed to every non-null holder when the controller turns on, or when it gets new holders while
 * on. Turning off restores the identity orientation.
 */
package com.melsatra.insta360.sdk.render.controller.gyro;

import com.melsatra.insta360.sdk.render.controller.PanoramaController;

import org.rajawali3d.ATransformable3D;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

public abstract class BaseImageGyroController extends PanoramaController {

    protected Vector3 mBaseVector = new Vector3(0, -1, 0);

    @Override
    public void setEnabled(boolean enabled) {
        // The state before the change is kept so that only real transitions act; setting the same
        // value again does nothing here.
        boolean original = mEnabled;
        super.setEnabled(enabled);
        if (mEnabled && !original) {
            setHolderQuaternion(getGyroQuaternion());
        } else if (!mEnabled && original) {
            this.reset();
        }
    }

    @Override
    public void setHolders(ATransformable3D... holders) {
        super.setHolders(holders);
        if (mEnabled) setHolderQuaternion(getGyroQuaternion());
    }

    /**
     * Skips a null holder array and null entries, and passes the same quaternion instance to every
     * holder.
     */
    private void setHolderQuaternion(Quaternion quaternion) {
        ATransformable3D[] holders = getHolders();
        if (holders != null) {
            for (ATransformable3D holder : holders) {
                if (holder != null) holder.setOrientation(quaternion);
            }
        }
    }

    @Override
    public void reset() {
        setHolderQuaternion(new Quaternion());
    }

    @Override
    public void destroy() {
        super.destroy();
        mBaseVector = null;
    }

    public abstract Quaternion getGyroQuaternion();

}
