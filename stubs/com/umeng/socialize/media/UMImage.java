// Stand-in for the Umeng share SDK's com.umeng.socialize.media.UMImage (not served): the picture
// of a share, kept as JPEG bytes.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class UMImage {
    private final byte[] mData;

    public UMImage(Context context, Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        mData = out.toByteArray();
    }

    public byte[] toByte() {
        return mData;
    }
}
