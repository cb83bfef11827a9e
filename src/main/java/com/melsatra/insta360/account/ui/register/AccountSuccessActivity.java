/*
 * A shared success screen for sign-up and password reset. The "activity" intent extra chooses the
 * texts shown and the result code returned. Pressing OK or back both run doOk, so the caller
 * always gets the code for the flow that opened this screen.
 */
package com.melsatra.insta360.account.ui.register;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.util.AccountConstants;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;

public class AccountSuccessActivity extends FrameworksActivity {
    private String mActivityName;
    TextView mTvResult;
    HeaderBar mHeaderBar;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_account_signup_success);

        ((TextView) findViewById(R.id.account_signup_success_tv_result)).setText(FrameworksStringUtils.getInstance().getString(R.string.register_success));
        ((TextView) findViewById(R.id.success_btn_ok)).setText(FrameworksStringUtils.getInstance().getString(R.string.sure));

        mHeaderBar = (HeaderBar) findViewById(R.id.headerBar);
        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.register));
        mTvResult = (TextView) findViewById(R.id.account_signup_success_tv_result);

        findViewById(R.id.success_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doOk();
            }
        });

        initData();
    }

    /**
     * Only "activity_reset_password_validation" and "activity_signup" change the texts. Any other
     * value keeps the generic register texts set in onCreate.
     */
    protected void initData() {
        mActivityName = getIntent().getStringExtra("activity");
        if (mActivityName.equals("activity_reset_password_validation")) {
            mTvResult.setText(FrameworksStringUtils.getInstance().getString(R.string.reset_pwd_success));
            mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.reset_pwd_success));
        } else if (mActivityName.equals("activity_signup")) {
            mTvResult.setText(FrameworksStringUtils.getInstance().getString(R.string.register_success));
            mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.register_success));
        }
    }

    /**
     * Maps the same extra to RESET_PASSWORD_SUCCESS or SIGNUP_SUCCESS. Any other value finishes
     * with no result code set here.
     */
    private void doOk() {
        if (mActivityName.equals("activity_reset_password_validation")) {
            setResult(AccountConstants.ResultCode.RESET_PASSWORD_SUCCESS);
        } else if (mActivityName.equals("activity_signup")) {
            setResult(AccountConstants.ResultCode.SIGNUP_SUCCESS);
        }
        finish();
    }

    /**
     * Back acts like OK instead of plain finishing, so the success code still reaches the caller.
     */
    @Override
    public void onBackPressed() {
        doOk();
    }
}
