/*
 * Shows a two-entry popup menu beside an anchor view and forwards a tap on either entry to the
 * listener given at construction. The content view is inflated from the application context.
 * initView then finds and labels the two entries, and onClick routes each tap by view id.
 */
package com.melsatra.insta360.album.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360.album.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

public class AlbumMenu extends PopupWindow implements View.OnClickListener {

    private TextView mChooseTV;
    private TextView mOtherFileTV;

    private OnMenuClickListener mListener;

    public AlbumMenu(OnMenuClickListener listener) {
        // The final true makes the popup focusable, so it takes input focus while shown and the
        // back key can dismiss it. WRAP_CONTENT sizes it to the inflated layout.
        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.widget_album_menu, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mListener = listener;
        initView();
    }

    public void show(View anchor) {
        // Negative offsets shift the popup 132 dp left and 9 dp up from the anchor's bottom-left
        // corner, which is where showAsDropDown places it by default.
        int xOffset = -FrameworksSystemUtils.dp2px(132);
        int yOffset = -FrameworksSystemUtils.dp2px(9);
        showAsDropDown(anchor, xOffset, yOffset);
    }

    @Override
    public void onClick(View view) {
        // With no listener, taps are ignored. In either case the popup is not dismissed here.
        if (mListener == null) return;
        if (view.getId() == R.id.menu_choose) {
            mListener.onClickChoose();
        } else if (view.getId() == R.id.menu_other_file) {
            mListener.onClickOtherFile();
        }
    }

    /**
     * Must run after the super constructor has set the content view, since both lookups read it.
     */
    private void initView() {
        mChooseTV = getContentView().findViewById(R.id.menu_choose);
        mOtherFileTV = getContentView().findViewById(R.id.menu_other_file);

        mChooseTV.setText(FrameworksStringUtils.getInstance().getString(R.string.album_menu_choose));
        mOtherFileTV.setText(FrameworksStringUtils.getInstance().getString(R.string.album_menu_other_file));
        mChooseTV.setOnClickListener(this);
        mOtherFileTV.setOnClickListener(this);
    }

    public interface OnMenuClickListener {

        void onClickChoose();

        void onClickOtherFile();
    }
}
