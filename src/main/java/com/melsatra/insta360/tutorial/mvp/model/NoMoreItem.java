/*
 * Empty marker added after the last item once no further pages exist.
 */
package com.melsatra.insta360.tutorial.mvp.model;

public class NoMoreItem implements IAdapterItem {
}
