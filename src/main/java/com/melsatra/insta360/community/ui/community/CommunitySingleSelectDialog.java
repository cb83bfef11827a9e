/*
 * Builds a dialog that lists a set of strings as tappable rows, each 48dp tall, with a 1-pixel
 * grey line between neighbouring rows. Callers set the titles and a listener through the chained
 * setters before showing it. Tapping a row closes the dialog and reports that row's index. The
 * titles are saved into the instance-state bundle and read back when the view is rebuilt, but the
 * listener is not saved.
 */
package com.melsatra.insta360.community.ui.community;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

public class CommunitySingleSelectDialog extends DialogFragment {

    /**
     * Bundle key that onSaveInstanceState writes the titles under and onCreateView reads them back
     * from.
     */
    private static final String KEY_TITLES = "titles";

    private String[] mTitles = null;
    /**
     * Not part of the saved state, so after the fragment is recreated it stays null until
     * setOnClickItemListener is called again, and a tap then only dismisses.
     */
    private IOnClickItemListener mOnClickItemListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Titles given through setTitles win; the bundle is read only when the field is still
        // null, as happens when the system recreates the fragment.
        if (mTitles == null && savedInstanceState != null) {
            mTitles = savedInstanceState.getStringArray(KEY_TITLES);
        }

        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.dialog_single_select, container, false);
        // Rows and separators are added in order: three titles give row, line, row, line, row,
        // which is five children.
        for (int i=0; i<mTitles.length; i++) {
            String title = mTitles[i];
            TextView textView = new TextView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FrameworksSystemUtils.dp2px(48));
            layoutParams.gravity = Gravity.CENTER;
            textView.setLayoutParams(layoutParams);
            textView.setText(title);
            textView.setTextColor(getContext().getResources().getColor(R.color.community_black_dark));
            textView.setBackground(getContext().getResources().getDrawable(R.drawable.community_single_selct_item_bg));
            textView.setGravity(Gravity.CENTER);
            // The anonymous listener needs a final copy of the loop index, so each row reports its
            // own position rather than the loop's last value.
            final int finalPosition = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the callback runs, so the listener sees it
                    // already closing.
                    dismiss();
                    if (mOnClickItemListener != null) {
                        mOnClickItemListener.onClickItem(finalPosition);
                    }
                }
            });
            linearLayout.addView(textView);

            // Skipping the last index puts separators only between rows, never after the final
            // one.
            if (i != mTitles.length - 1) {
                LinearLayout line = new LinearLayout(getContext());
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                line.setLayoutParams(lineParams);
                line.setBackgroundColor(getContext().getResources().getColor(R.color.color_grey));
                linearLayout.addView(line);
            }
        }

        //remove dialog title area
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return linearLayout;
    }

    @Override
    public void onStart() {
            /*
         * change dialog's width
         */
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // 280dp is converted to pixels and written before super.onStart(), which is where
        // DialogFragment shows the dialog.
        params.width = FrameworksSystemUtils.dp2px(280);
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray(KEY_TITLES, mTitles);
    }

    /**
     * Returns this so calls can chain, e.g. setTitles(a).setOnClickItemListener(l); the titles
     * have to be in place before onCreateView runs.
     */
    public CommunitySingleSelectDialog setTitles(String[] titles) {
        mTitles = titles;
        return this;
    }

    public CommunitySingleSelectDialog setOnClickItemListener(IOnClickItemListener listener) {
        mOnClickItemListener = listener;
        return this;
    }

    ///////////////////////////////////////////////////////////////////////////
        // callback interface
        ///////////////////////////////////////////////////////////////////////////

    public interface IOnClickItemListener {
        /**
         * position is the zero-based index of the tapped title in the titles array.
         */
        void onClickItem(int position);
    }
}
