/*
 * Shows a full-screen chooser for posting a work to the community, with album entries supplied by
 * the community dependency, the system file picker and a capture entry. Album entries and the
 * picker both end in one of the share overloads, which pass the work or file path, plus the share
 * tag from the launching intent, to the dependency's shareToCommunity together with one listener.
 * A successful share or the close button runs dismissAnimation, whose hide animation calls finish
 * when it ends. Window transitions are cleared, and launch and finish both pass zero animations to
 * overridePendingTransition, so the circular reveal and hide are the only visible transition. The
 * entry extra is forwarded to each analytics click event.
 */
package com.melsatra.insta360.community.ui.community;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.ICommunityDependency;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.community.ui.community.view.PostShareItemView;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class PostShareActivity extends FrameworksActivity {

    private ConstraintLayout mBackground;
    private String mShareTag;
    private final int SYSTEM_GALLERY_REQUEST = 1;

    private static final String KEY_ENTRY = "KEY_ENTRY";

    /**
     * The context is cast to Activity after starting, so callers must pass an Activity; the zero
     * transition keeps the system animation from running alongside showAnimation.
     */
    public static void launch(Context context, String shareTag, String entry) {
        Intent intent = new Intent(context, PostShareActivity.class);
        intent.putExtra("share_tag", shareTag);
        intent.putExtra(KEY_ENTRY, entry);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreateByFrameworks(@Nullable Bundle savedInstanceState) {
        // These window settings come before super and setContentView because requestFeature must
        // be called before content is added; removing the background, dim and window animations
        // leaves the reveal on mBackground as the only visible entrance.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(null);
        getWindow().setDimAmount(0.0f);
        getWindow().setWindowAnimations(-1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setEnterTransition(null);
            getWindow().setExitTransition(null);
        }
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_post_share);
        ((TextView) findViewById(R.id.post_share_title)).setText(FrameworksStringUtils.getInstance().getString(R.string.post_work));

        LinearLayout albumLayout = (LinearLayout) findViewById(R.id.post_share_album_layout);
        // One PostShareItemView is created per album entry the dependency returns, each with its
        // own click listener capturing that entry.
        ICommunityDependency.PostShareAlbumInfo[] postShareAlbumInfos = Community.getInstance().getCommunityDependency().getPostShareAlbumInfos(this);
        int index = 0;
        for (final ICommunityDependency.PostShareAlbumInfo postShareAlbumInfo : postShareAlbumInfos) {
            PostShareItemView item = new PostShareItemView(this);
            item.setText(postShareAlbumInfo.mText);
            item.setRes(postShareAlbumInfo.mResourceId);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Analytics fire only when the launcher passed an entry; the album kind is
                    // chosen by comparing the entry's display text with the localized 360 gallery
                    // string, and any other text counts as the animation album.
                    if (getIntent().getStringExtra(KEY_ENTRY) != null) {
                        if (postShareAlbumInfo.mText.equals(FrameworksStringUtils.getInstance().getString(R.string.gallery_360))) {
                            CommunityUmengAnalytics.Community_Click360Album(getIntent().getStringExtra(KEY_ENTRY));
                        } else {
                            CommunityUmengAnalytics.Community_ClickAnimationAlbum(getIntent().getStringExtra(KEY_ENTRY));
                        }
                    }
                    // The dependency reports asynchronously: a zero code with a work starts the
                    // share, the cancel code is silent, and any other result shows the
                    // invalid-work toast with its code.
                    postShareAlbumInfo.mGetPostShareWorkCallback.getPostShareWork(new ICommunityDependency.PostShareAlbumInfo.IGetPostShareWorkCallback.IGetPostShareWorkResultCallback() {
                        @Override
                        public void onGetPostShareWorkResult(int errorCode, IWork iWork) {
                            if (errorCode == 0 && iWork != null) {
                                share(iWork);
                            } else if (errorCode == ICommunityDependency.PostShareAlbumInfo.IGetPostShareWorkCallback.COMMUNITY_GET_ALBUM_SHARE_WORK_CANCEL) {
                                // no toast for this error code
                            } else {
                                showWorkInvalidToast(errorCode);
                            }
                        }
                    });
                }
            });
            // Pre-increment places the items at child positions 1, 2, 3 and so on in array order,
            // after the layout's existing first child; addView needs that child to exist, or
            // position 1 is out of range.
            albumLayout.addView(item, ++index);
        }

        ((TextView) findViewById(R.id.post_share_system_album_text)).setText(FrameworksStringUtils.getInstance().getString(R.string.gallery_local));
        ((TextView) findViewById(R.id.post_share_camera_text)).setText(FrameworksStringUtils.getInstance().getString(R.string.capture));
        ((TextView) findViewById(R.id.post_share_camera_text)).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(Community.getInstance().getCommunityDependency().getPostShareCameraIconResId()),
                null, null, null);
        ((TextView) findViewById(R.id.post_share_title_album)).setText(FrameworksStringUtils.getInstance().getString(R.string.from_gallery));
        ((TextView) findViewById(R.id.post_share_title_camera)).setText(FrameworksStringUtils.getInstance().getString(R.string.from_capture));

        // mBackground is the view both showAnimation and dismissAnimation reveal, hide or slide.
        mBackground = (ConstraintLayout) findViewById(R.id.post_share_background);

        // The lambdas below call through this local rather than an implicit this.
        PostShareActivity activity = this;

        // The system picker asks for any openable content, narrowed by EXTRA_MIME_TYPES to video
        // and images; the pick returns through onActivityResult under SYSTEM_GALLERY_REQUEST.
        findViewById(R.id.post_share_system_album_layout).setOnClickListener(view -> {
            Intent intentAll = new Intent();
            intentAll.addCategory(Intent.CATEGORY_OPENABLE);
            intentAll.setType("*/*");
            intentAll.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*", "image/*"});
            intentAll.setAction(Intent.ACTION_GET_CONTENT);
            activity.startActivityForResult(intentAll, SYSTEM_GALLERY_REQUEST);
            CommunityUmengAnalytics.Community_ClickiPhoneAlbum(activity.getIntent().getStringExtra(KEY_ENTRY));
        });

        findViewById(R.id.post_share_camera_layout).setOnClickListener(view -> {
            Community.getInstance().getCommunityDependency().launchCapture(activity);
            CommunityUmengAnalytics.Community_ClickCapture(activity.getIntent().getStringExtra(KEY_ENTRY));
        });

        findViewById(R.id.post_share_close_button).setOnClickListener(view -> {
            activity.dismissAnimation();
            CommunityUmengAnalytics.Community_ClickQuitUpload(activity.getIntent().getStringExtra(KEY_ENTRY));
        });

        // The tag is read here but only used by share, which runs after a later user action, so it
        // is always set before any share starts.
        mShareTag = getIntent().getStringExtra("share_tag");

        showAnimation();
    }

    /**
     * The error code is appended in parentheses, so code 3 shows the invalid-work text followed by
     * "(3)".
     */
    private void showWorkInvalidToast(int errorCode) {
        InstaToast instaToast = new InstaToast()
                .setInfoText(FrameworksStringUtils.getInstance().getString(R.string.post_share_work_invalid) + "(" + errorCode + ")");
        showToast(instaToast);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick from the system picker is handled; a null Uri is ignored, and a
        // path that is empty or not an existing file shows the not-found error toast instead of
        // sharing.
        if (requestCode == SYSTEM_GALLERY_REQUEST && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            if (null != uri) {
                String path = CommunityUtils.getPathFormUri(this, uri);
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    share(path);
                } else {
                    InstaToast instaToast = new InstaToast()
                            .setInfoText(R.string.share_resource_not_found)
                            .setType(InstaToast.Type.Error);
                    showToast(instaToast);
                }
            }
        }
    }

    @Override
    public void onDestroyByFrameworks() {
        super.onDestroyByFrameworks();
        EventBus.getDefault().unregister(this);
    }

    private void share(IWork work) {
        Community.getInstance().getCommunityDependency().shareToCommunity(this, work, mShareTag, getOnShareListener());
    }

    private void share(String file) {
        Community.getInstance().getCommunityDependency().shareToCommunity(this, file, mShareTag, getOnShareListener());
    }

    /**
     * A new listener is built per share: an extra-data load error shows the invalid-work toast, a
     * successful share closes the chooser, and the check-support and login callbacks do nothing.
     */
    private ICommunityDependency.IOnShareListener getOnShareListener() {
        return new ICommunityDependency.IOnShareListener() {
            @Override
            public void onLoadExtraDataResult(IWork iWork, int errorCode, byte[] bytes) {
                sLogger.d("onLoadExtraDataResult errorCode: " + errorCode);
                if (errorCode != 0) {
                    showWorkInvalidToast(errorCode);
                }
            }

            @Override
            public void onCheckSupportShareResult(int i, String s, String s1) {

            }

            @Override
            public void onShareResult(int errorCode, String s, String postJsonString, String s2) {
                // Only code 0 dismisses; on any failure the chooser stays open so the user can
                // pick again.
                if (errorCode == 0) {
                    dismissAnimation();
                }
            }

            @Override
            public void onLoginResult(int i, String s, String s1) {

            }
        };
    }

    /**
     * On Lollipop and later the reveal is posted so that mBackground has been laid out before
     * createCircularReveal runs; it grows from radius 0 to 2000 px over 250 ms around a point 44
     * dp from the right and 100 dp from the bottom edge.
     */
    private void showAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBackground.post(new Runnable() {
                @Override
                public void run() {
                    mBackground.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Example: on a 1080 by 1920 px screen at density 3, x = 1080 - 132 = 948
                        // and y = 1920 - 300 = 1620.
                        int x = FrameworksSystemUtils.getScreenSize(PostShareActivity.this)[0] - FrameworksSystemUtils.dp2px(44);
                        int y = FrameworksSystemUtils.getScreenSize(PostShareActivity.this)[1] - FrameworksSystemUtils.dp2px(100);
                        Animator anim =
                                ViewAnimationUtils.createCircularReveal(mBackground, x, y,
                                        0, 2000);
                        anim.setDuration(250);
                        anim.setInterpolator(new AccelerateDecelerateInterpolator());
                        anim.start();
                    }
                }
            });
        } else {
            // Before Lollipop the background is made visible at once.
            mBackground.setVisibility(View.VISIBLE);
            TranslateAnimation animation = new TranslateAnimation(0, 0, CommunityUtils.getScreenSize()[1], 0);
            animation.setDuration(250);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.start();
        }
    }

    /**
     * Dismissal mirrors the reveal, shrinking from radius 2000 to 0 around the same point, then
     * hides the background and finishes; before Lollipop the background slides down by the screen
     * height and finishes when the slide ends.
     */
    private void dismissAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int x = FrameworksSystemUtils.getScreenSize(PostShareActivity.this)[0] - FrameworksSystemUtils.dp2px(44);
            int y = FrameworksSystemUtils.getScreenSize(PostShareActivity.this)[1] - FrameworksSystemUtils.dp2px(100);
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(mBackground, x, y,
                            2000, 0);
            anim.setDuration(250);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    mBackground.setVisibility(View.GONE);
                    finish();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            anim.start();
        } else {
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, FrameworksSystemUtils.getScreenSize(PostShareActivity.this)[1]);
            animation.setDuration(250);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    finish();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mBackground.startAnimation(animation);
        }
    }

    /**
     * Every finish, including the one from the dismiss animations, suppresses the system exit
     * transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

}
