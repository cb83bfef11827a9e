/*
 * EditText that colours #tag words as the user types and removes a whole tag when backspace
 * deletes its last character. After each edit a TextWatcher re-parses the text through
 * getTitleSpan, which rebuilds mTags and the coloured spans. It calls setText only when a tag must
 * be removed or the tag end positions have changed. mIsChanged stops the watcher from reacting to
 * its own setText, and mCursorPosition restores the caret afterwards.
 */
package com.melsatra.insta360.share.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.melsatra.insta360.share.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * EditText实现高亮特殊字符串
 */
@SuppressLint("AppCompatCustomView")
public class TagEditText extends EditText {
    /**
     * True while the watcher is rewriting the text, so the nested watcher calls triggered by
     * setText return early.
     */
    private boolean mIsChanged;

    /**
     * Key into mTags of a tag whose last character was just backspaced, or -1 when no deletion is
     * pending.
     */
    private int mDeleteEnd = -1;

    /**
     * Caret index to restore after the text is rewritten: the end of the last insertion, or the
     * tag's start after a tag deletion.
     */
    private int mCursorPosition;

    /**
     * 保存高亮信息：key是高亮标记的末尾位置，value是高亮的起始位置+末尾位置
     */
    private HashMap<Integer, Integer[]> mTags = new HashMap<>();

    public TagEditText(Context context) {
        super(context);
        initView();
    }

    public TagEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TagEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //如果文字发生改变（高亮显示时会改变文字），则不进行下面处理
                if (mIsChanged) {
                    return;
                }

                //处理光标处在#名称后方时，点一下删除按钮就把#名称删除
                if (before == 1 && count == 0 && mTags.containsKey(start)) {
                    // A one-character delete at a key of mTags means the tag's last name character
                    // was removed. For example, "#ab " stores key 2, and backspacing the 'b' at
                    // index 2 marks the tag for deletion.
                    mDeleteEnd = start;
                }

                mCursorPosition = start + count;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                //如果文字发生改变（高亮显示时会改变文字），则不进行下面处理
                if (mIsChanged) {
                    return;
                }
                mIsChanged = true;
                //处理光标处在#名称后方时，点一下删除按钮就把#名称删除
                if (mDeleteEnd != -1) {
                    Integer[] value = mTags.get(mDeleteEnd);
                    // The last character is already gone, so the stored range now covers exactly
                    // the remaining '#' and name: "#a " becomes " " and the caret moves to 0.
                    s.delete(value[0], value[1]);
                    mCursorPosition = value[0];
                    mTags.remove(mDeleteEnd);
                    mDeleteEnd = -1;
                    SpannableString oldText = getTitleSpan(s.toString());
                    setText(oldText);
                } else {
                    // Copied first because getTitleSpan clears and rebuilds mTags. The text is
                    // re-set only when the tags (their count or end positions) change.
                    HashMap<Integer, Integer[]> oldTags = (HashMap<Integer, Integer[]>) mTags.clone();
                    SpannableString oldText = getTitleSpan(s.toString());
                    //                进行高亮标记
                    //                如果tag元素发生了变化，则更新一下文字
                    if (oldTags.size() != mTags.size() || !oldTags.keySet().equals(mTags.keySet())) {
                        setText(oldText); //setText后可以触发onTextChanged
                    }
                }

                // Cleared before setSelection, which moves the caret without editing text, so the
                // next user edit is handled normally.
                mIsChanged = false;

                //重新定位光标
                setSelection(mCursorPosition);

                invalidate();
            }
        });
    }

    private SpannableString getTitleSpan(String title) {
        //标记结束符
        final String tagEndStr = ",";
        //给内容添加一个标记结束，由于添加一部分内容后getSelectionStart并不会因为内容的变化而发生变化，因此添加一个标记结束，由于处理的时候，结束符不处理，所以不会影响展示
        String tagTitle = title + tagEndStr;
        // Spans go on the unchanged title while matching runs on tagTitle. The positions agree
        // because only one trailing character was added.
        SpannableString spanText = new SpannableString(title);
        //匹配正则表达式
        Pattern p = Pattern.compile("#([^#|\\s]+?)[\\s\\《\\》\\、\\】\\【\\）\\（\\……\\…\\￥\\！\\，\\。\\？\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\+\\`\\-\\=\\[\\]\\{\\}\\'\\\"\\:\\;\\<\\>\\?\\/\\,\\.\\|\\?]");
        //匹配结果
        Matcher m = p.matcher(tagTitle);
        //一般来说，后输入的内容在不断的给mTags添加记录，这里如果不及时清空，就会不断增多,比如你点击修改框的时候
        if (mTags != null) {
            mTags.clear();
        }

        // A match needs '#', at least one character that is not '#', '|' or whitespace, and then
        // one terminator such as whitespace or punctuation. The lazy match stops at the first
        // terminator.
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            // end lies just past the single terminator, so end - 2 is the tag's last name
            // character. That index serves as the key and as the exclusive bound later passed to
            // delete.
            mTags.put(end - 2, new Integer[]{start, end - 2});

            //高亮标记字符串
            TextClickableSpan fc =
                    new TextClickableSpan(null, getResources().getColor(R.color.follow));
            // end - 1 leaves out the terminator, so only '#' and the name are coloured. The
            // appended ',' lets a tag at the very end of the text match without appearing in
            // spanText.
            spanText.setSpan(fc, start, end - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spanText;

    }
}
