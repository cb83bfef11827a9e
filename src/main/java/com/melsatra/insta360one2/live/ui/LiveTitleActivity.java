/*
 * Edits a live broadcast title. The field is prefilled from the "title" extra, and the confirm
 * button returns the text under "title" in a new result intent, while the back button closes the
 * screen without a result.
 */
package com.melsatra.insta360one2.live.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360one2.R;

public class LiveTitleActivity extends FrameworksActivity {

    EditText edLiveTitle;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_live_title);
        ((TextView)findViewById(R.id.title_confirm)).setText(FrameworksStringUtils.getInstance()
                .getString(R.string.sure));
        ((TextView)findViewById(R.id.ed_title)).setHint(FrameworksStringUtils.getInstance()
                .getString(R.string.share_describe_hint));
        edLiveTitle = (EditText)findViewById(R.id.ed_title);
        edLiveTitle.setText(getIntent().getStringExtra("title"));
        // Puts the cursor after the prefilled text. An absent extra leaves the field empty and the
        // cursor at position 0.
        edLiveTitle.setSelection(edLiveTitle.getText().toString().length());
        findViewById(R.id.title_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input is rejected with a hint toast and the screen stays open.
                // Accepted text is returned untrimmed, so leading and trailing spaces reach the
                // caller.
                if(!edLiveTitle.getText().toString().trim().equals("")){
                    Intent i = new Intent();
                    i.putExtra("title", edLiveTitle.getText().toString());
                    setResult(RESULT_OK,i);
                    finish();
                }else {
                    showToast(new InstaToast().setInfoText(R.string.share_describe_hint));
                }
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
