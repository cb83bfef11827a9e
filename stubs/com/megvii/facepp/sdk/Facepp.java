// Stand-in for the Face++ face detection SDK (com.megvii.facepp.sdk.Facepp): only the face record
// the sticker view reads (where a face is in the picture, how sure the detector is, its roll).
package com.megvii.facepp.sdk;

import android.graphics.Rect;

public class Facepp {

    public static class Face {
        /** 0..1, how sure the detector is that this is a face. */
        public float confidence;
        /** The face in image pixels. */
        public Rect rect;
        /** The tilt of the face in the image plane, in radians. */
        public float roll;
    }
}
