/*
 * Base for album share items: once the base item is built, it asks the share dependency for this
 * work's export image mode, keyed by the subclass's share item type.
 */
package com.melsatra.insta360.share.model.album.item;

import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.model.ShareItem;

public abstract class ShareItemAlbum extends ShareItem {

    public ShareItemAlbum(IWork work) {
        super(work);
        // getShareItemType runs here, before subclass constructors set their fields, so overrides
        // must not depend on those fields; the overrides shown return constants.
        mImageModeType = Share.getInstance().getShareDependency().getExportModeType(work,
                null, getShareItemType(this), false);
    }

}
