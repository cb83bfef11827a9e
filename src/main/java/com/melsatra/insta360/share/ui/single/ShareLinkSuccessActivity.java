/*
 * Shows the result of sharing a link: the URL as text, a QR code drawn from that URL at the image
 * view's laid-out size, and buttons to copy the link, share it again through a share-target popup,
 * open it, or close the page. Callers start it through launch, which packs the URL, thumbnail
 * path, thumbnail URL and share-target name into intent extras. onCreateByFrameworks sets the
 * layout and localized texts, then runs initUI, which binds the view fields and adapts the page to
 * the share target. It then runs initData, which reads the remaining extras and wires every click
 * handler.
 */
package com.melsatra.insta360.share.ui.single;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.QRUtil;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.melsatra.insta360.share.model.target.ShareTarget_CopyLink;

public class ShareLinkSuccessActivity extends FrameworksActivity {

    /**
     * Intent extra keys; launch writes them and initUI/initData read them back, so any key renamed
     * on one side silently yields null on the other.
     */
    private static final String SHARE_LINK_SUCCESS_PAGE_URL = "share_link_success_page_url";
    private static final String SHARE_LINK_SUCCESS_PAGE_THUMBNAIL_PATH = "share_link_success_page_thumbnail_path";
    private static final String SHARE_LINK_SUCCESS_PAGE_THUMBNAIL_URL = "share_link_success_page_thumbnail_url";
    private static final String SHARE_LINK_SUCCESS_PAGE_SHARE_TARGET = "share_link_success_page_share_target";
    private TextView mLinkTitleTextView;
    private ImageView mQrCodeImageView;
    private TextView mShareDoneTextView;
    private TextView mUrlTextView;
    private String mUrl;
    private String mThumbnailUrl;
    private String mThumbnailPath;
    private ImageView mCopyImageView;
    private ImageView mShareImageView;

    /**
     * shareTarget is expected to be a fully qualified class name; only ShareTarget_CopyLink's name
     * changes the page layout in initUI.
     */
    public static void launch(Context context, String url, String thumbnailPath, String thumbnailUrl, String shareTarget) {
        Intent intent = new Intent(context, ShareLinkSuccessActivity.class);
        intent.putExtra(SHARE_LINK_SUCCESS_PAGE_URL, url);
        intent.putExtra(SHARE_LINK_SUCCESS_PAGE_THUMBNAIL_PATH, thumbnailPath);
        intent.putExtra(SHARE_LINK_SUCCESS_PAGE_THUMBNAIL_URL, thumbnailUrl);
        intent.putExtra(SHARE_LINK_SUCCESS_PAGE_SHARE_TARGET, shareTarget);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        // The layout has to be set before any findViewById call below, or each lookup returns
        // null.
        setContentView(R.layout.activity_share_link_success);
        ((TextView) findViewById(R.id.share_link_success_title)).setText(FrameworksStringUtils.getInstance().getString(R.string.qr_title));
        ((TextView) findViewById(R.id.share_link_success_done)).setText(FrameworksStringUtils.getInstance().getString(R.string.finish));
        ((TextView) findViewById(R.id.share_link_success_url)).setHint(FrameworksStringUtils.getInstance().getString(R.string.live_invitation_num));
        // initUI must run first because initData dereferences the view fields it assigns, such as
        // mUrlTextView and mQrCodeImageView.
        initUI();
        initData();
    }

    protected void initUI() {
        mCopyImageView = findViewById(R.id.share_link_success_copy);
        mShareImageView = findViewById(R.id.share_link_success_share);
        mUrlTextView = findViewById(R.id.share_link_success_url);
        mLinkTitleTextView = findViewById(R.id.share_link_success_title);
        mQrCodeImageView = findViewById(R.id.share_link_success_qrcode);
        mShareDoneTextView = findViewById(R.id.share_link_success_done);

        HeaderBar headerBar = findViewById(R.id.headerBar);
        headerBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_to_link));

        // The value is matched against ShareTarget_CopyLink's class name by equals, so a missing
        // extra (null) or any other name keeps the share button and the default title.
        String shareTarget = getIntent().getStringExtra(SHARE_LINK_SUCCESS_PAGE_SHARE_TARGET);
        if (ShareTarget_CopyLink.class.getName().equals(shareTarget)) {
            mShareImageView.setVisibility(View.GONE);
            mLinkTitleTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.qr_title_recommended));
        }
    }

    protected void initData() {
        Intent intent = getIntent();
        mUrl = intent.getStringExtra(SHARE_LINK_SUCCESS_PAGE_URL);
        mThumbnailUrl = intent.getStringExtra(SHARE_LINK_SUCCESS_PAGE_THUMBNAIL_URL);
        mThumbnailPath = intent.getStringExtra(SHARE_LINK_SUCCESS_PAGE_THUMBNAIL_PATH);
        // The copy handler later reads this text view rather than mUrl, so what is copied is the
        // displayed text, trimmed.
        mUrlTextView.setText(mUrl);

        // Posting defers the QR generation until after layout; called directly here, getWidth and
        // getHeight would still be 0 and the bitmap would have no usable size.
        mQrCodeImageView.post(new Runnable() {
            @Override
            public void run() {
                Bitmap qrCode = QRUtil.createQRImage(mUrl, mQrCodeImageView.getWidth(), mQrCodeImageView.getHeight());
                mQrCodeImageView.setImageBitmap(qrCode);
            }
        });

        mQrCodeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the QR code hands mUrl to the share dependency's openWebLink; the null
                // and false arguments are passed through unchanged.
                Share.getInstance().getShareDependency().openWebLink(ShareLinkSuccessActivity.this, null, mUrl, false);
            }
        });

        mShareDoneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mCopyImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 复制到剪贴板
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The copied string is the text view's content with surrounding whitespace
                // removed.
                cmb.setText(mUrlTextView.getText().toString().trim());
                showToast(new InstaToast().setInfoText(R.string.copy_link));
            }
        });

        mShareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup lists LINK-type targets, and the callback maps the chosen id back to a
                // ShareTarget before building the link parameters.
                ShareManager.getInstance().showSharePopupWindow(ShareLinkSuccessActivity.this, IShareApi.ShareTargetType.LINK, null, new IShareApi.IOnShareTargetSelectListener() {
                    @Override
                    public void onShareTargetSelected(String shareTargetId, String extra) {
                        ShareTarget shareTarget = ShareManager.getInstance().getShareTargetById(shareTargetId);
                        IShareDependency.ShareLinkParams linkParams = new IShareDependency.ShareLinkParams();
                        linkParams.mUrl = mUrl;
                        // Title and body both use the same default share string.
                        linkParams.mTitle = FrameworksStringUtils.getInstance().getString(R.string.default_share_text);
                        linkParams.mText = FrameworksStringUtils.getInstance().getString(R.string.default_share_text);
                        // Null or empty thumbnail values are not copied, so the params keep their
                        // own defaults and only non-empty values are forwarded.
                        if (mThumbnailUrl != null && !mThumbnailUrl.equals("")) {
                            linkParams.mThumbnailUrl = mThumbnailUrl;
                        }
                        if (mThumbnailPath != null && !mThumbnailPath.equals("")) {
                            linkParams.mThumbnailPath = mThumbnailPath;
                        }
                        // The share is tagged with the application's current event id.
                        shareTarget.shareAsLink(FrameworksApplication.getInstance().getEventId(), ShareLinkSuccessActivity.this, linkParams);
                    }
                });
            }
        });
    }
}
