// Stand-in for Twitter Kit's com.twitter.sdk.android.tweetcomposer.TweetComposer (not served):
// opens a tweet with the text, link and picture in the Twitter app when it is installed, else the
// Twitter web intent page in the browser, as Twitter Kit does.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.net.URL;

public class TweetComposer {
    private static final String TWITTER_PACKAGE = "com.twitter.android";

    public static class Builder {
        private final Context mContext;
        private String mText;
        private Uri mImage;
        private URL mUrl;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Twitter Kit's Builder throws on a null text and on a second call to text; this stub
         * takes null and lets a later call replace the text.
         */
        public Builder text(String text) {
            mText = text;
            return this;
        }

        public Builder image(Uri image) {
            mImage = image;
            return this;
        }

        public Builder url(URL url) {
            mUrl = url;
            return this;
        }

        public void show() {
            String text = (mText == null ? "" : mText) + (mUrl == null ? "" : " " + mUrl);
            Intent intent;
            try {
                mContext.getPackageManager().getPackageInfo(TWITTER_PACKAGE, 0);
                intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage(TWITTER_PACKAGE);
                intent.putExtra(Intent.EXTRA_TEXT, text);
                if (mImage != null) {
                    intent.setType("image/jpeg");
                    intent.putExtra(Intent.EXTRA_STREAM, mImage);
                } else {
                    intent.setType("text/plain");
                }
            } catch (PackageManager.NameNotFoundException e) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text="
                        + Uri.encode(mText == null ? "" : mText) + (mUrl == null ? "" : "&url=" + Uri.encode(mUrl.toString()))));
            }
            mContext.startActivity(intent);
        }
    }
}
