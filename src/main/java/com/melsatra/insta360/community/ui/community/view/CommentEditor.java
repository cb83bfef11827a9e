/*
 * A comment input bar made of a text field, a send button and a progress spinner that takes the
 * button's place while a comment is being submitted. Tapping send ignores blank input, swaps the
 * button for the spinner and passes the text to the registered listener. The owner must then call
 * submitSuccess or submitFail, because the shown code makes the button visible again only in those
 * two methods. submitSuccess also clears the field, while submitFail keeps the typed comment for a
 * retry.
 */
package com.melsatra.insta360.community.ui.community.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.view.CircularProgress;

public class CommentEditor extends LinearLayout {

    public EditText mEdComment;
    public Button mBtnSend;
    public CircularProgress mCircularProgress;
    private IOnClickSendListener mOnClickSendListener;

    public CommentEditor(Context context) {
        super(context);
        init(context);
    }

    public CommentEditor(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommentEditor(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflating with attachToRoot true returns this layout itself, so the lookups below search
        // the inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.comment_editor, this, true);

        ((TextView) findViewById(R.id.comment_text)).setHint(FrameworksStringUtils.getInstance().getString(R.string.comment_hint));
        ((TextView) findViewById(R.id.comment_submit)).setText(FrameworksStringUtils.getInstance().getString(R.string.send));
        mEdComment = (EditText) view.findViewById(R.id.comment_text);
        mBtnSend = (Button) view.findViewById(R.id.comment_submit);
        mCircularProgress = (CircularProgress) view.findViewById(R.id.comment_circular);

        mBtnSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断评论有没有输入 没有就不管
                if (mEdComment.getText().toString().trim().equals(""))
                    return;
                // The button is hidden before the listener runs, so it cannot be tapped again
                // while the comment is pending.
                mBtnSend.setVisibility(GONE);
                mCircularProgress.setVisibility(VISIBLE);

                // Only the emptiness test uses the trimmed text. The listener gets the raw text,
                // so " hi " is sent with its spaces.
                if (mOnClickSendListener != null)
                    mOnClickSendListener.onClickSend(mEdComment.getText().toString());
            }
        });
    }

    /**
     * Called once the comment is accepted. It empties the field and puts the button back in place
     * of the spinner.
     */
    public void submitSuccess() {
        mEdComment.setText("");
        mBtnSend.setVisibility(VISIBLE);
        mCircularProgress.setVisibility(GONE);
    }

    /**
     * Leaves the field untouched so the same text can be sent again.
     */
    public void submitFail() {
        mBtnSend.setVisibility(VISIBLE);
        mCircularProgress.setVisibility(GONE);
    }

    public void setOnClickSendListener(IOnClickSendListener onClickSendListener) {
        mOnClickSendListener = onClickSendListener;
    }

    /**
     * Receives the comment text when send is tapped with non-blank input.
     */
    public interface IOnClickSendListener {
        void onClickSend(String comment);
    }

}
