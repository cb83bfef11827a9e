/*
 * Builds an input row from view_account_edittext: an EditText with a clear button and, when the
 * password attribute is set, a show/hide toggle. The constructor inflates the layout and wires
 * both buttons, then initView reads the attribute, sets the initial mode and attaches a
 * TextWatcher. Every text change posts EdittextChangeEvent to the default EventBus, which is how
 * screens such as the bind-email screen learn of edits rather than through a listener on this
 * view.
 */
package com.melsatra.insta360.account.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.event.EdittextChangeEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能：登陆界面edit
 */
public class AccountEditText extends RelativeLayout {

    ImageView mClear;
    ImageView mPasswordVisible;
    EditText mEditText;


    /**
     * 是否用于密码输入
     */
    private boolean mIsUsedForPassword;

    /**
     * 是否显示密码
     */
    private boolean mIsPasswordVisible;

    public AccountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_account_edittext, this);
        mClear = (ImageView) view.findViewById(R.id.account_edittext_clear);
        mPasswordVisible = (ImageView) view.findViewById(R.id.account_edittext_password_visible);
        mEditText = (EditText) view.findViewById(R.id.account_edittext_edittext);

        mClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text also runs the TextWatcher, which posts change events and
                // would hide the button itself.
                mEditText.setText("");
                mClear.setVisibility(GONE);
            }
        });
        // The toggle acts only in password mode; otherwise initView has hidden it anyway.
        mPasswordVisible.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsUsedForPassword) {
                    setPasswordVisible(!mIsPasswordVisible);
                }
            }
        });
        initView(context, attrs);
    }


    private void initView(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AccountEditText);
        // Defaults to false when the layout omits the attribute; recycle frees the TypedArray once
        // the value is copied.
        mIsUsedForPassword = array.getBoolean(R.styleable.AccountEditText_password, false);
        array.recycle();

        // Starts hidden because the field starts empty; afterTextChanged shows it once text
        // exists.
        mClear.setVisibility(GONE);

        if (mIsUsedForPassword) {
            setPasswordVisible(false);
            mPasswordVisible.setVisibility(VISIBLE);
        } else {
            mPasswordVisible.setVisibility(GONE);
        }
        // One edit posts three EdittextChangeEvents, one from each callback, and subscribers
        // receive them from every AccountEditText instance alike; programmatic setText counts as
        // an edit too.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                EventBus.getDefault().post(new EdittextChangeEvent());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                EventBus.getDefault().post(new EdittextChangeEvent());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible exactly when the field has text, e.g. deleting the
                // last character hides it.
                if (s.toString().length() == 0) {
                    mClear.setVisibility(GONE);
                } else {
                    mClear.setVisibility(VISIBLE);
                }
                EventBus.getDefault().post(new EdittextChangeEvent());
            }
        });
    }

    public void setText(CharSequence charSequence) {
        mEditText.setText(charSequence);
    }

    public void setHint(CharSequence charSequence) {
        mEditText.setHint(charSequence);
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    /**
     * Switches the input type between plain visible-password text and masked password text, and
     * swaps the icon to the other drawable.
     */
    private void setPasswordVisible(boolean isPasswordVisible) {
        mIsPasswordVisible = isPasswordVisible;
        if (isPasswordVisible) {
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mPasswordVisible.setImageResource(R.drawable.account_edittext_password_invisible);
        } else {
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mPasswordVisible.setImageResource(R.drawable.account_edittext_password_visible);
        }
    }


}
