/*
 * Marker type for any entry that a tutorial list adapter shows.
 */
package com.melsatra.insta360.tutorial.mvp.model;

public interface IAdapterItem {
}
