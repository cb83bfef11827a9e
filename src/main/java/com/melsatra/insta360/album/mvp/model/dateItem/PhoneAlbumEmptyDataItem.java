/*
 * Placeholder entry whose selection index is always -1, meaning unselected.
 */
package com.melsatra.insta360.album.mvp.model.dateItem;

public class PhoneAlbumEmptyDataItem implements IEmptyDataItem {

    @Override
    public int getSelectedIndex() {
        return -1;
    }
}
