/*
 * Runs a two-step password reset inside one container, switching between an email-entry fragment
 * and a validation fragment. A switch hides the current fragment and then either adds the other
 * one or, if it is already attached, shows it. The index fragment calls doValidate with the
 * entered email once a captcha can be used, and that email stays readable through getStoredEmail.
 * currentFragment records which step is visible, and both back handling and result forwarding
 * depend on it, so every switch ends by updating it.
 */
package com.melsatra.insta360.account.ui.resetpassword;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.melsatra.insta360.account.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;

public class AccountResetPasswordActivity extends FrameworksActivity {

    private FragmentManager fm;
    /**
     * Whichever step fragment was shown last; it is null only before the first showIndex call.
     */
    private Fragment currentFragment;
    private ResetPasswordIndexFragment resetPasswordIndexFragment;
    private ResetPasswordValidationFragment resetPasswordValidationFragment;

    /**
     * Email handed over by the last doValidate call, kept so the validation step can read it
     * through getStoredEmail.
     */
    private String storedEmail;

    public AccountResetPasswordActivity() {
        fm = getSupportFragmentManager();
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_account_reset_password);
        ((HeaderBar)findViewById(R.id.headerBar)).setTitle(FrameworksStringUtils.getInstance().getString(R.string.forget_pwd));
        initUI();
    }

    @Override
    public void onBackPressed() {
        // Back from validation returns to the email step and has the validation fragment save its
        // reset info. Back from the email step clears the saved reset info and closes the screen.
        if (currentFragment == resetPasswordValidationFragment) {
            showIndex();
            resetPasswordValidationFragment.saveResetInfo();
        } else {
            resetPasswordIndexFragment.clearResetInfo();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on only while the validation step is visible; on the email step they
        // stop here.
        if (currentFragment != null && currentFragment == resetPasswordValidationFragment) {
            resetPasswordValidationFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void initUI() {
        showIndex();
    }

    private void showIndex() {
        // Created once and reused afterwards, so the same instance, with its entered text, comes
        // back after leaving validation.
        if (resetPasswordIndexFragment == null) {
            resetPasswordIndexFragment = new ResetPasswordIndexFragment();
            resetPasswordIndexFragment.setParent(this);
        }
        // On the first visit the fragment is added to the container, hiding the current step if
        // there is one. On later visits visibility is just toggled, so both fragments stay
        // attached.
        if (!resetPasswordIndexFragment.isAdded()) {
            if (currentFragment == null) {
                fm.beginTransaction().add(R.id.reset_password_fragment_container, resetPasswordIndexFragment).commit();
            } else {
                fm.beginTransaction().hide(currentFragment).add(R.id.reset_password_fragment_container, resetPasswordIndexFragment).commit();
            }
            fm.beginTransaction().addToBackStack(null);
        } else {
            if (currentFragment == null) {
                fm.beginTransaction().show(resetPasswordIndexFragment).commit();
            } else {
                fm.beginTransaction().hide(currentFragment).show(resetPasswordIndexFragment).commit();
            }
        }
        currentFragment = resetPasswordIndexFragment;
    }

    public void doValidate(String email) {
        storedEmail = email;
        if (resetPasswordValidationFragment == null) {
            resetPasswordValidationFragment = new ResetPasswordValidationFragment();
            resetPasswordValidationFragment.setParent(this);
        }
        if (!resetPasswordValidationFragment.isAdded()) {
            if (currentFragment == null) {
                fm.beginTransaction().add(R.id.reset_password_fragment_container, resetPasswordValidationFragment).commit();
            } else {
                fm.beginTransaction().hide(currentFragment).add(R.id.reset_password_fragment_container, resetPasswordValidationFragment).commit();
            }
            fm.beginTransaction().addToBackStack(null);
        } else {
            if (currentFragment == null) {
                fm.beginTransaction().show(resetPasswordValidationFragment).commit();
            } else {
                fm.beginTransaction().hide(currentFragment).show(resetPasswordValidationFragment).commit();
                // The countdown is refreshed only when an already attached validation step is
                // shown again over another step; the first add does not call this.
                resetPasswordValidationFragment.refreshCountDown();
            }
        }
        currentFragment = resetPasswordValidationFragment;
    }

    public String getStoredEmail() {
        return storedEmail;
    }
}
