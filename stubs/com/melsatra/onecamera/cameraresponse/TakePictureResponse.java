/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.cameraresponse.TakePictureResponse (only the members the app uses).
 */
package com.melsatra.onecamera.cameraresponse;

/** A photo written to the card; an HDR photo has one image per exposure in aeb_images. */
public class TakePictureResponse {
    public int error_code;
    public Image image;
    public Image[] aeb_images;

    public static class Image {
        public String uri;
    }
}
