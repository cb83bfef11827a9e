/*
 * Builds a custom-scheme upload URI for a media file and opens it with an ACTION_VIEW intent when
 * the target package is installed; otherwise it opens the store listing or, failing that, a web
 * page. The installation check runs first, then query parameters are appended in a fixed order
 * before launch.
 */
package com.garsavo.sdk.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;

public class VeeRShareLib {
    private static String package_name = "com.garsavo.veer";

    /**
     * Returns true once the view intent has started, and false after the fallback path has run;
     * HFOV and VFOV are written as decimal strings without any range check.
     */
    public static boolean shareToVeeR(Context mContext, String filePath, ArrayList<String> tags, StereoType type, int HFOV, int VFOV) {
        try {
            // Used only for its exception: NameNotFoundException skips building the URI and goes
            // straight to the fallback.
            mContext.getPackageManager().getApplicationInfo(package_name, 0);
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("veer").authority("openios.veervr.tv").appendPath("upload").
                    appendQueryParameter("file_path", filePath).appendQueryParameter("share_from_sdk", "1");
            // Blank tags are dropped and the rest are joined untrimmed; for example ["a", " ",
            // "b"] gives "a,b," and the trailing comma is cut to "a,b". If every tag is blank, no
            // tags parameter is sent.
            if (tags != null && tags.size() > 0) {
                StringBuilder allTags = new StringBuilder();
                for (String tag : tags) {
                    if (!tag.trim().isEmpty()) {
                        allTags.append(tag);
                        allTags.append(",");
                    }
                }
                String tagString = allTags.toString();
                if (tagString.endsWith(",")) {
                    tagString = tagString.substring(0, tagString.lastIndexOf(","));
                }
                if (!tagString.isEmpty()) {
                    builder.appendQueryParameter("tags", tagString);
                }
            }
            switch (type) {
                case Mono:
                    builder.appendQueryParameter("is_stereo", "false");
                    break;
                case SideBySide:
                    builder.appendQueryParameter("is_stereo", "true").appendQueryParameter("is_left_right", "true");
                    break;
                case TopToBottom:
                    builder.appendQueryParameter("is_stereo", "true").appendQueryParameter("is_left_right", "false");
                    break;
            }
            builder.appendQueryParameter("fov_horizontal", HFOV + "").appendQueryParameter("fov_vertical", VFOV + "");

            Uri uri = builder.build();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mContext.startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            try {
                // The web page is opened only when no activity handles the market URI.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));
            } catch (ActivityNotFoundException anfe) {
                Uri uri = Uri.parse("http://app.veer.tv/third_party");
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
            return false;
        }
        return true;
    }

    public enum StereoType {
        Mono,
        SideBySide,
        TopToBottom
    }
}
