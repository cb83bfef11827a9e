/*
 * Common contract for album list entries, each reporting its selection index.
 */
package com.melsatra.insta360.album.mvp.model;

public interface IDataItem {

    int getSelectedIndex();
}
