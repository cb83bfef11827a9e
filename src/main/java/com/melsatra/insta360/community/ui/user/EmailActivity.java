package com.melsatra.insta360.community.ui.user;

import android.os.Bundle;
import android.widget.EditText;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.ui.user.profileitem.ProfileItem;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;

/**
 * Shows the account's email. It is the sign-in name, so it is shown, not edited.
 */
public class EmailActivity extends FrameworksActivity {

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_user_profile_edit);

        HeaderBar headerBar = (HeaderBar) findViewById(R.id.user_profile_edit_headerBar);
        headerBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.email));
        EditText etValue = (EditText) findViewById(R.id.user_profile_edit_value);
        etValue.setText(getIntent().getStringExtra(ProfileItem.KEY_EMAIL));
        etValue.setEnabled(false);
    }
}
