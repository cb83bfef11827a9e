/*
 * Provides a relay Activity for third-party platform work that needs an Activity context:
 * authorization, cancelling authorization, and sharing resources, a link or a mini program. launch
 * packs the platform, action and auth type into Intent extras. onCreateByFrameworks reads them
 * back, looks up the platform from the ThirdPlatformManager singleton and runs the chosen action
 * with this Activity. It reports the outcome to the matching listener stored on the manager,
 * clears that listener (and for shares the params), then finishes. Callers must set the listener
 * and any share params on the manager before calling launch, since only the platform, action and
 * type travel in the Intent.
 */
package com.melsatra.insta360.frameworks.thirdplatform.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.share.IThirdPlatformShare;
import com.melsatra.insta360.frameworks.thirdplatform.platform.ThirdPlatformManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

/**
 * 第三方授权、分享类（需要Activity环境的）通用中转Activity
 */
public class ThirdPartyActionActivity extends FrameworksActivity {

    /**
     * Extra keys shared by launch and onCreateByFrameworks; both sides must use the same constants
     * or the extras read back as null.
     */
    private static final String THIRD_PLATFORM = "third_platform";
    private static final String AUTH_ACTION = "auth_action";
    private static final String AUTH_TYPE = "auth_type";

    /**
     * The enums travel as Serializable extras, because Java enums are Serializable. Listeners and
     * share params are not put into the Intent; they are read from ThirdPlatformManager when the
     * Activity is created.
     */
    public static void launch(Context context, IThirdPlatformApi.Platform platform, Action action, IThirdPlatformApi.AuthType type) {
        Intent intent = new Intent(context, ThirdPartyActionActivity.class);
        intent.putExtra(THIRD_PLATFORM, platform);
        intent.putExtra(AUTH_ACTION, action);
        intent.putExtra(AUTH_TYPE, type);
        context.startActivity(intent);
    }

    /**
     * Set once in onCreateByFrameworks and stays null when the extras are invalid, which is why
     * onActivityResult and onNewIntent check it before forwarding.
     */
    private IThirdPlatform mThirdPlatform;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        // The casts match the types launch put into the extras; a missing extra comes back as null
        // rather than failing the cast.
        final Intent intent = getIntent();
        final IThirdPlatformApi.Platform platform = (IThirdPlatformApi.Platform) intent.getSerializableExtra(THIRD_PLATFORM);
        final Action action = (Action) intent.getSerializableExtra(AUTH_ACTION);
        final IThirdPlatformApi.AuthType type = (IThirdPlatformApi.AuthType) intent.getSerializableExtra(AUTH_TYPE);
        // Platform and action are required, and without them the Activity closes at once. Type is
        // not checked and may be null; only the AUTH branch passes it on.
        if (platform == null || action == null) {
            sLogger.e("params invalid! platform is " + platform + ", action is " + action);
            finish();
            return;
        }
        // From here on every platform callback in this Activity is routed to this instance.
        mThirdPlatform = ThirdPlatformManager.getInstance().getThirdPlatform(platform);
        switch (action) {
            case AUTH:
                // Passes this Activity so the platform can start its own sign-in flow from it;
                // replies to that flow come back through onActivityResult or onNewIntent below.
                // For example, launch(ctx, platform, Action.AUTH, type) leads here, and a later
                // onSuccess reaches the manager's mAuthResultListener.
                mThirdPlatform.authWithPermission(this, type, new IThirdPlatformApi.IAuthResultListener() {
                    @Override
                    public void onSuccess() {
                        // Every terminal callback follows the same pattern: call the stored
                        // listener if one is set, null it so a later request cannot fire it again,
                        // then finish this relay Activity.
                        if (ThirdPlatformManager.getInstance().mAuthResultListener != null) {
                            ThirdPlatformManager.getInstance().mAuthResultListener.onSuccess();
                        }
                        ThirdPlatformManager.getInstance().mAuthResultListener = null;
                        ThirdPartyActionActivity.this.finish();
                    }

                    @Override
                    public void onFail(int code, int subCode, String msg) {
                        if (ThirdPlatformManager.getInstance().mAuthResultListener != null) {
                            ThirdPlatformManager.getInstance().mAuthResultListener.onFail(code, subCode, msg);
                        }
                        ThirdPlatformManager.getInstance().mAuthResultListener = null;
                        ThirdPartyActionActivity.this.finish();
                    }

                    @Override
                    public void onCancel() {
                        if (ThirdPlatformManager.getInstance().mAuthResultListener != null) {
                            ThirdPlatformManager.getInstance().mAuthResultListener.onCancel();
                        }
                        ThirdPlatformManager.getInstance().mAuthResultListener = null;
                        ThirdPartyActionActivity.this.finish();
                    }
                });
                break;
            case CANCEL_AUTH:
                // Cancelling authorization receives no Activity here but still runs inside this
                // relay so its result follows the same notify, clear and finish pattern, using
                // mCancelAuthResultListener.
                mThirdPlatform.cancelAuth(new IThirdPlatformApi.ICancelAuthResultListener() {
                    @Override
                    public void onSuccess() {
                        if (ThirdPlatformManager.getInstance().mCancelAuthResultListener != null) {
                            ThirdPlatformManager.getInstance().mCancelAuthResultListener.onSuccess();
                        }
                        ThirdPlatformManager.getInstance().mCancelAuthResultListener = null;
                        ThirdPartyActionActivity.this.finish();
                    }

                    @Override
                    public void onFail(int code, int subCode, String msg) {
                        if (ThirdPlatformManager.getInstance().mCancelAuthResultListener != null) {
                            ThirdPlatformManager.getInstance().mCancelAuthResultListener.onFail(code, subCode, msg);
                        }
                        ThirdPlatformManager.getInstance().mCancelAuthResultListener = null;
                        ThirdPartyActionActivity.this.finish();
                    }

                    @Override
                    public void onCancel() {
                        if (ThirdPlatformManager.getInstance().mCancelAuthResultListener != null) {
                            ThirdPlatformManager.getInstance().mCancelAuthResultListener.onCancel();
                        }
                        ThirdPlatformManager.getInstance().mCancelAuthResultListener = null;
                        ThirdPartyActionActivity.this.finish();
                    }
                });
                break;
            case SHARE_RESOURCES:
                // Sharing needs the platform to also implement IThirdPlatformShare; the cast on
                // the next line relies on this check.
                if (!(mThirdPlatform instanceof IThirdPlatformShare)) {
                    sLogger.e("third platform " + mThirdPlatform + " do not support share");
                    return;
                }
                IThirdPlatformShare tps = (IThirdPlatformShare) mThirdPlatform;
                // The resource share params come from the manager, not the Intent, so they must be
                // set before launch. Every terminal callback clears both the params and the share
                // listener.
                tps.shareAsResources(this, ThirdPlatformManager.getInstance().mShareResourcesParams, new IThirdPlatformApi.IShareResultListener() {
                    @Override
                    public void onSuccess() {
                        if (ThirdPlatformManager.getInstance().mShareResultListener != null) {
                            ThirdPlatformManager.getInstance().mShareResultListener.onSuccess();
                        }
                        ThirdPlatformManager.getInstance().mShareResourcesParams = null;
                        ThirdPlatformManager.getInstance().mShareResultListener = null;
                        ThirdPartyActionActivity.this.finish();
                    }

                    @Override
                    public void onFail(int code, int subCode, String msg) {
                        if (ThirdPlatformManager.getInstance().mShareResultListener != null) {
                            ThirdPlatformManager.getInstance().mShareResultListener.onFail(code, subCode, msg);
                        }
                        ThirdPlatformManager.getInstance().mShareResourcesParams = null;
                        ThirdPlatformManager.getInstance().mShareResultListener = null;
                        ThirdPartyActionActivity.this.finish();
                    }

                    @Override
                    public void onCancel() {
                        if (ThirdPlatformManager.getInstance().mShareResultListener != null) {
                            ThirdPlatformManager.getInstance().mShareResultListener.onCancel();
                        }
                        ThirdPlatformManager.getInstance().mShareResourcesParams = null;
                        ThirdPlatformManager.getInstance().mShareResultListener = null;
                        ThirdPartyActionActivity.this.finish();
                    }

                    // Progress is only forwarded, and nothing is cleared or finished, because more
                    // progress updates and a final success, failure or cancel are still expected.
                    @Override
                    public void onProgress(float progress) {
                        if (ThirdPlatformManager.getInstance().mShareResultListener != null) {
                            ThirdPlatformManager.getInstance().mShareResultListener.onProgress(progress);
                        }
                    }
                });
                break;
            case SHARE_LINK:
                // Same capability check as the resource share, repeated because each case casts
                // the platform on its own.
                if (!(mThirdPlatform instanceof IThirdPlatformShare)) {
                    sLogger.e("third platform " + mThirdPlatform + " do not support share");
                    return;
                }
                IThirdPlatformShare tps2 = (IThirdPlatformShare) mThirdPlatform;
                // Link sharing reads mShareLinkParams from the manager and relays to the same
                // mShareResultListener used by the other share actions.
                tps2.shareAsLink(this, ThirdPlatformManager.getInstance().mShareLinkParams, new IThirdPlatformApi.IShareResultListener() {
                    @Override
                    public void onSuccess() {
                        if (ThirdPlatformManager.getInstance().mShareResultListener != null) {
                            ThirdPlatformManager.getInstance().mShareResultListener.onSuccess();
                        }
                        // Clearing the link params together with the listener leaves no stale
                        // share request on the manager for a later launch.
                        ThirdPlatformManager.getInstance().mShareLinkParams = null;
                        ThirdPlatformManager.getInstance().mShareResultListener = null;
                        ThirdPartyActionActivity.this.finish();
                    }

                    @Override
                    public void onFail(int code, int subCode, String msg) {
                        if (ThirdPlatformManager.getInstance().mShareResultListener != null) {
                            ThirdPlatformManager.getInstance().mShareResultListener.onFail(code, subCode, msg);
                        }
                        ThirdPlatformManager.getInstance().mShareLinkParams = null;
                        ThirdPlatformManager.getInstance().mShareResultListener = null;
                        ThirdPartyActionActivity.this.finish();
                    }

                    @Override
                    public void onCancel() {
                        if (ThirdPlatformManager.getInstance().mShareResultListener != null) {
                            ThirdPlatformManager.getInstance().mShareResultListener.onCancel();
                        }
                        ThirdPlatformManager.getInstance().mShareLinkParams = null;
                        ThirdPlatformManager.getInstance().mShareResultListener = null;
                        ThirdPartyActionActivity.this.finish();
                    }

                    @Override
                    public void onProgress(float progress) {
                        // As in the resource share, progress is relayed without ending the
                        // request.
                        if (ThirdPlatformManager.getInstance().mShareResultListener != null) {
                            ThirdPlatformManager.getInstance().mShareResultListener.onProgress(progress);
                        }
                    }
                });
                break;
            case SHARE_MINI_PROGRAM:
                // Mini program sharing uses the same IThirdPlatformShare check before casting.
                if (!(mThirdPlatform instanceof IThirdPlatformShare)) {
                    sLogger.e("third platform " + mThirdPlatform + " do not support share");
                    return;
                }
                IThirdPlatformShare tps3 = (IThirdPlatformShare) mThirdPlatform;
                // The mini program params are taken from the manager's mShareMiniProgramParams,
                // and results go to mShareResultListener in the same notify, clear and finish
                // order.
                tps3.shareMiniProgram(this, ThirdPlatformManager.getInstance().mShareMiniProgramParams, new IThirdPlatformApi.IShareResultListener() {
                    @Override
                    public void onSuccess() {
                        if (ThirdPlatformManager.getInstance().mShareResultListener != null) {
                            ThirdPlatformManager.getInstance().mShareResultListener.onSuccess();
                        }
                        ThirdPlatformManager.getInstance().mShareLinkParams = null;
                        ThirdPlatformManager.getInstance().mShareResultListener = null;
                        ThirdPartyActionActivity.this.finish();
                    }

                    @Override
                    public void onFail(int code, int subCode, String msg) {
                        if (ThirdPlatformManager.getInstance().mShareResultListener != null) {
                            ThirdPlatformManager.getInstance().mShareResultListener.onFail(code, subCode, msg);
                        }
                        ThirdPlatformManager.getInstance().mShareLinkParams = null;
                        ThirdPlatformManager.getInstance().mShareResultListener = null;
                        ThirdPartyActionActivity.this.finish();
                    }

                    @Override
                    public void onCancel() {
                        if (ThirdPlatformManager.getInstance().mShareResultListener != null) {
                            ThirdPlatformManager.getInstance().mShareResultListener.onCancel();
                        }
                        ThirdPlatformManager.getInstance().mShareLinkParams = null;
                        ThirdPlatformManager.getInstance().mShareResultListener = null;
                        ThirdPartyActionActivity.this.finish();
                    }

                    @Override
                    public void onProgress(float progress) {
                        // Progress is only forwarded here; the request stays open until a terminal
                        // callback.
                        if (ThirdPlatformManager.getInstance().mShareResultListener != null) {
                            ThirdPlatformManager.getInstance().mShareResultListener.onProgress(progress);
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results of Activities the platform started from this one, such as an sign-in
        // screen, so the platform can finish its flow and fire the listeners set in
        // onCreateByFrameworks.
        super.onActivityResult(requestCode, resultCode, data);
        if (mThirdPlatform != null) {
            mThirdPlatform.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Forwards Intents delivered again to this existing Activity, so platforms that return
        // their answer as a new Intent can complete auth or share.
        super.onNewIntent(intent);
        if (mThirdPlatform != null) {
            mThirdPlatform.handleIntent(intent);
        }
    }

    /**
     * Chooses the branch run in onCreateByFrameworks. It is stored in the Intent as a Serializable
     * extra, so launch and onCreateByFrameworks must use the same constants.
     */
    public enum Action {
        AUTH,
        CANCEL_AUTH,
        SHARE_RESOURCES,
        SHARE_LINK,
        SHARE_MINI_PROGRAM
    }
}
