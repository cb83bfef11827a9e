/*
 * Implements IAccountApi on top of the Account singleton and the LoginUser holder. Constructing it
 * initialises Account with the given dependency and then restores the saved user through login().
 * The user getters return 0 or an empty string when LoginUser.getInstance() is null. Listener
 * registration and the mainland refresh pass through to Account.
 */
package com.melsatra.insta360.account;

import android.content.Context;

import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360.account.ui.bind.SettingAccountBindActivity;
import com.melsatra.insta360.account.ui.login.AccountSigninIndexActivity;
import com.melsatra.insta360.account.ui.register.AccountSignupIndexActivity;
import com.melsatra.insta360.account.util.AccountUtil;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

public class DefaultAccountApiImpl implements IAccountApi {

    public DefaultAccountApiImpl(IAccountDependency accountDependency) {
        // Each construction calls init again with the new dependency.
        Account.getInstance().init(accountDependency);
        login();
    }

    @Override
    public void login() {
        LoginUser.resume();
    }

    @Override
    public void logout() {
        // The user is cleared first, and then mainland info is re-requested; its result is handled
        // asynchronously in Account.onMainlandInfoEvent.
        LoginUser.clean();
        Account.getInstance().refreshMainlandInfo();
    }

    @Override
    public boolean isLogined() {
        // A null LoginUser instance is the only sign of being logged out.
        return LoginUser.getInstance() != null;
    }

    @Override
    public int getUid() {
        return LoginUser.getInstance() != null ? LoginUser.getInstance().getUid() : 0;
    }

    @Override
    public String getAccount() {
        return LoginUser.getInstance() != null ? LoginUser.getInstance().getAccount() : "";
    }

    @Override
    public String getUserAvatarUrl() {
        return LoginUser.getInstance() != null ? LoginUser.getInstance().getAvatarUrl() : "";
    }

    @Override
    public String getUserToken() {
        return LoginUser.getInstance() != null ? LoginUser.getInstance().getUserToken() : "";
    }

    @Override
    public void setUserAvatarUrl(String avatarUrl) {
        // Does nothing when no user is logged in.
        if (LoginUser.getInstance() != null) {
            LoginUser.getInstance().setAvatarUrl(avatarUrl);
        }
    }

    @Override
    public void launchRegisterActivity(Context context) {
        AccountSignupIndexActivity.launch(context);
    }

    @Override
    public void launchLoginActivity(Context context) {
        AccountSigninIndexActivity.launch(context);
    }

    @Override
    public void launchBindActivity(Context context) {
        SettingAccountBindActivity.launch(context);
    }

    @Override
    public void registerLoginUserStatusChangeListener(ILoginUserStatusChangeListener listener) {
        Account.getInstance().registerLoginUserStatusChangeListener(listener);
    }

    @Override
    public void unregisterLoginUserStatusChangeListener(ILoginUserStatusChangeListener listener) {
        Account.getInstance().unregisterLoginUserStatusChangeListener(listener);
    }

    @Override
    public void registerLocationStatusChangeListener(ILocationStatusChangeListener listener) {
        Account.getInstance().registerLocationStatusChangeListener(listener);
    }

    @Override
    public void unregisterLocationStatusChangeListener(ILocationStatusChangeListener listener) {
        Account.getInstance().unregisterLocationStatusChangeListener(listener);
    }

    @Override
    public void refreshMainlandInfo() {
        Account.getInstance().refreshMainlandInfo();
    }

    @Override
    public boolean getMainlandInfo() {
        // Uses the same key and SIM-based default as Account.onMainlandInfoEvent, so both read one
        // value. Until a reply is stored, this follows the SIM country.
        return SharedPreferenceUtils.getBoolean("app_mainland_info",
                AccountUtil.getDefaultCountryCodeBySimCard().toUpperCase().equals("CN"));
    }


}
