/*
 * Represents one third-party platform row in the account-binding list. The primary text is the
 * platform enum's name and the value text is a cached account name, which starts as the unbind
 * string and is replaced whenever Account reports a name. bind and unbind go through the Account
 * singleton's login and logout, and each outcome is forwarded to the optional listener; clear
 * drops the listener so later callbacks reach no one.
 */
package com.melsatra.insta360.account.ui.bind;

import com.melsatra.insta360.account.Account;
import com.melsatra.insta360.account.IAccountDependency;
import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.analytics.AccountUmengAnalytics;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

/**
 * 功能：账户绑定选项
 */
public class AccountBindBaseItem {

    protected static Logger sLogger = Logger.getLogger(AccountBindBaseItem.class);
    private IAccountDependency.AccountPlatform mAccountPlatform;
    private IOnAccountBindItemListener mListener;
    /**
     * Cached display name; isBind does not use it and asks Account directly.
     */
    private String mAccountName;

    /**
     * onAccountNameUpdate follows a successful name lookup; a successful unbind changes the name
     * without it.
     */
    public interface IOnAccountBindItemListener {

        void onBindSuccess();

        void onBindFail(int errorCode, String msg);

        void onBindCancel();

        void onUnBinding();

        void onUnBindSuccess();

        void onUnBindFail(int errorCode);

        void onUnBindCancel();

        void onAccountNameUpdate();
    }

    AccountBindBaseItem(IAccountDependency.AccountPlatform accountPlatform, IOnAccountBindItemListener listener) {
        mAccountPlatform = accountPlatform;
        mListener = listener;
        // The placeholder is set before the lookup so getValueText has a value while the lookup is
        // pending or if it fails.
        mAccountName = FrameworksStringUtils.getInstance().getString(R.string.unbind);
        updateName();
    }

    //value hint
    public String getPrimaryText() {
        return mAccountPlatform.name();
    }

    //value name
    public String getValueText() {
        return mAccountName;
    }

    //do bind
    public void bind(FrameworksActivity activity) {
        // Counted before login starts, so cancelled and failed attempts are counted too.
        AccountUmengAnalytics.settingBindAccount(mAccountPlatform);
        Account.getInstance().login(activity, mAccountPlatform, new IAccountDependency.ILoginListener() {
            @Override
            public void onSuccess() {
                // The name lookup is started before onBindSuccess; the new name reaches the
                // listener through onAccountNameUpdate.
                updateName();
                if (mListener != null) {
                    mListener.onBindSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (mListener != null) {
                    mListener.onBindFail(errorCode, msg);
                }
            }

            @Override
            public void onCancel() {
                if (mListener != null) {
                    mListener.onBindCancel();
                }
            }
        });
    }

    private void updateName() {
        Account.getInstance().getAccountName(mAccountPlatform, new IAccountDependency.IGetAccountNameResultListener() {
            @Override
            public void onSuccess(String name) {
                mAccountName = name;
                if (mListener != null) {
                    mListener.onAccountNameUpdate();
                }
            }

            // A failed lookup keeps whatever name was cached.
            @Override
            public void onError(int errorCode) {

            }
        });
    }

    public boolean isBind() {
        return Account.getInstance().isPlatformLogin(mAccountPlatform);
    }

    protected void unbind(FrameworksActivity activity) {
        // onUnBinding is sent before logout is requested.
        if (mListener != null) {
            mListener.onUnBinding();
        }
        Account.getInstance().logout(activity, mAccountPlatform, new IAccountDependency.ILogoutListener() {
            @Override
            public void onSuccess() {
                // Resets to the placeholder without onAccountNameUpdate; onUnBindSuccess is the
                // cue to redraw.
                mAccountName = FrameworksStringUtils.getInstance().getString(R.string.unbind);
                if (mListener != null) {
                    mListener.onUnBindSuccess();
                }
            }

            @Override
            public void onError(int errorCode) {
                if (mListener != null) {
                    mListener.onUnBindFail(errorCode);
                }
            }

            @Override
            public void onCancel() {
                if (mListener != null) {
                    mListener.onUnBindCancel();
                }
            }
        });
    }

    /**
     * After this, pending login, logout or lookup callbacks still update mAccountName but notify
     * nobody.
     */
    public void clear() {
        mListener = null;
    }

}
