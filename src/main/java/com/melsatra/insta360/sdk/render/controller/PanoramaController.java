/*
 * Base for controllers that set the orientation of a group of 3D objects. It holds those objects,
 * an enabled switch and a flag mask. Subclasses test the mask in onUpdate through updateEnabled,
 * and the reset helpers overwrite each held object's orientation.
 */
package com.melsatra.insta360.sdk.render.controller;

import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import org.rajawali3d.ATransformable3D;
import org.rajawali3d.math.Quaternion;

public abstract class PanoramaController implements IPanoController {
    /** 控制器控制的对象 */
    protected ATransformable3D[] mHolders;
    /** 是否有效 */
    protected boolean mEnabled = false;
    /** 控制器受控制的标志 */
    protected int mFlags = 0;
    
    /**
     * Gives each holder a new identity quaternion, clearing all rotation.
     */
    public void resetHolders() {
        if (mHolders != null) {
            for (ATransformable3D holder : mHolders) {
                holder.setOrientation(new Quaternion());
            }
        }
    }

    /**
     * Keeps only the first component returned by quaternion2euler, passing it as the second angle
     * to angleQuaternion, and zeroes the other two angles.
     */
    public void resetHoldersPitchAndRoll() {
        if (mHolders != null) {
            for (ATransformable3D holder : mHolders) {
                holder.setOrientation(QuaternionUtils.angleQuaternion(0, QuaternionUtils.quaternion2euler(holder.getOrientation())[0], 0));
            }
        }
    }

    public void onUpdate(int flags, Object... params) {}
    
    public void destroy() {
        mHolders = null;
    }
    
    public void setHolders(ATransformable3D... holders) {
        mHolders = holders;
    }
    
    public ATransformable3D[] getHolders() {
        return mHolders;
    }
    
    public ATransformable3D getHolder(int index) {
        // Returns null when there are no holders or the index is past the end.
        if (mHolders == null || index >= mHolders.length) {
            return null;
        }
        return mHolders[index];
    }
    
    public void reset() {
        
    }
    
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
    
    public boolean isEnabled() {
        return mEnabled;
    }
    
    public void setFlags(int flags) {
        mFlags = flags;
    }
    
    public int getFlags() {
        return mFlags;
    }
    
    /**
     * Runs an update only when a bit is shared. For example, with mFlags 2, flags 3 give 3 & 2 =
     * 2, which is true, while flags 1 give 0.
     */
    protected boolean updateEnabled(int flags) {
        return (flags & mFlags) != 0;
    }
}
