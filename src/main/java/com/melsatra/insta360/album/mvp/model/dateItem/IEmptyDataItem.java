/*
 * Adds no members to IDataItem; it only groups the placeholder entries.
 */
package com.melsatra.insta360.album.mvp.model.dateItem;

import com.melsatra.insta360.album.mvp.model.IDataItem;

public interface IEmptyDataItem extends IDataItem {
}
