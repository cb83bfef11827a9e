/*
 * Keeps a parent RenderModel's sticker children together with a list of their names. Each add or
 * remove is wrapped in a Runnable passed to the parent's internalOfferTask, so the scene children
 * and the name list change only when that task runs, not during these calls.
 */
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.rajawali3d.Object3D;

public class StickerManager {

    public static int sViewPortWidth;
    public static int sViewPortHeight;

    RenderModel mParent;
    List<String> mStickerNames = new ArrayList<String>();

    public StickerManager(RenderModel parent) {
        mParent = parent;
    }

    /**
     * The sticker must also be an Object3D, or the cast throws inside the task. It is set up with
     * initModel and then initMaterial before it is attached under the tag name. Adding the same
     * name twice stores it twice, and removeSticker drops only the first copy.
     */
    public void addSticker(final String name, final ISticker sticker) {
        mParent.internalOfferTask(null, new Runnable() {
            @Override
            public void run() {
                sticker.initModel(mParent);
                sticker.initMaterial();
                mParent.addChildByTag(name, (Object3D) sticker);
                mStickerNames.add(name);
            }
        });
    }

    public void removeAllStickers() {
        mParent.internalOfferTask(null, new Runnable() {
            @Override
            public void run() {
                // 移除所有贴图
                String key;
                for (Iterator iterator = mStickerNames.iterator(); iterator.hasNext();) {
                    key = (String) iterator.next();
                    mParent.removeChild(key);
                }
                mStickerNames.clear();
            }
        });
    }

    public void removeSticker(final String name) {
        mParent.internalOfferTask(null, new Runnable() {
            @Override
            public void run() {
                // 移除贴图
                mParent.removeChild(name);
                mStickerNames.remove(name);
            }
        });
    }
}
