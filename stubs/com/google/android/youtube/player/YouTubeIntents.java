// Stand-in for the YouTube Android Player API's com.google.android.youtube.player.YouTubeIntents
// (not served): the intent that opens the YouTube app's upload screen for a video.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class YouTubeIntents {
    public static Intent createUploadIntent(Context context, Uri videoUri) {
        if (videoUri == null) {
            throw new IllegalArgumentException("videoUri parameter cannot be null.");
        }
        return new Intent(Intent.ACTION_SEND).setType("video/*").putExtra(Intent.EXTRA_STREAM, videoUri)
                .setPackage("com.google.android.youtube");
    }
}
