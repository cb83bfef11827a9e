/*
 * Groups the album module's constants into nested holder classes. Only the error codes and
 * shared-preference keys carry values; Key and Constants are empty.
 */
package com.melsatra.insta360.album.util;

public class AlbumAppConstans {

    public static class Key {
        
    }

    public static class Constants {

    }

    /**
     * The values run -22000, -22001 and -22002 and are all distinct, so a returned code identifies
     * exactly one of these constants.
     */
    public static class ErrorCode {
        public static final int ALBUM_COLLECT_DATA_PARSE_JSON_ERROR = -22000;
        public static final int ALBUM_COLLECT_DATA_UNKNOWN_ERROR = -22001;
        public static final int ALBUM_COLLECT_DATA_API_ERROR = -22002;
    }

    /**
     * These strings are storage keys, so changing one leaves any value already saved under the old
     * key unreachable.
     */
    public static class SharePreferenceKey {
        public static final String ALBUM_CAMERA_PHOTO_LAST_UPLOAD_CREATE_TIME = "album_camera_photo_last_upload_create_time";
        public static final String ALBUM_CAMERA_VIDEO_LAST_UPLOAD_CREATE_TIME = "album_camera_video_last_upload_create_time";
        public static final String ALBUM_CAMERA_BULLET_LAST_UPLOAD_CREATE_TIME = "album_camera_bullet_last_upload_create_time";
        public static final String ALBUM_PHONE_PHOTO_LAST_UPLOAD_CREATE_TIME = "album_pone_photo_last_upload_create_time";
        public static final String ALBUM_PHONE_VIDEO_LAST_UPLOAD_CREATE_TIME = "album_phone_video_last_upload_create_time";
        public static final String ALBUM_PHONE_BULLET_LAST_UPLOAD_CREATE_TIME = "album_phone_bullet_last_upload_create_time";
    }
}
