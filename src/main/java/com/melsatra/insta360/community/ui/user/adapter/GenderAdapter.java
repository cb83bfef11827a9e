/*
 * Shows a fixed three-row choice list (not set, male, female) and tracks which row carries the
 * tick. Callers pass in and read back a gender code in which 0 is male and 1 is female.
 * setSelectedGender and getSelectedGender translate between that code and the row index held in
 * mSelectedGender. Tapping a row in fillData changes the index directly and redraws every row.
 */
package com.melsatra.insta360.community.ui.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

import java.util.ArrayList;
import java.util.List;

public class GenderAdapter extends BGARecyclerViewAdapter<String> {

    private int mSelectedGender;//列表位置：0 未设置 1 男 2 女

    public GenderAdapter(Context context, RecyclerView recyclerView) {
        super(recyclerView, R.layout.recyclerview_item_gender);
        mContext = context;
        // Row order here must match the row indices used by the switches in setSelectedGender and
        // getSelectedGender.
        List<String> list = new ArrayList<>();
        list.add(FrameworksStringUtils.getInstance().getString(R.string.not_set));
        list.add(FrameworksStringUtils.getInstance().getString(R.string.male));
        list.add(FrameworksStringUtils.getInstance().getString(R.string.female));
        addMoreData(list);
    }

    /**
     * Converts a gender code to a row: 0 gives row 1, 1 gives row 2, and any other value, such as
     * -1, gives row 0.
     */
    public void setSelectedGender(int selected) {
        switch (selected) {
            case 0:
                mSelectedGender = 1;
                break;
            case 1:
                mSelectedGender = 2;
                break;
            default:
                mSelectedGender = 0;
                break;
        }
        notifyDataSetChanged();
    }

    /**
     * Inverse of setSelectedGender: row 0 gives -1, row 1 gives 0 and row 2 gives 1, so passing -1
     * in and reading it back returns -1.
     */
    public int getSelectedGender() {
        switch (mSelectedGender) {
            case 0:
                return -1;
            case 1:
                return 0;
            default:
                return 1;
        }
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, final int position, String model) {
        if (mSelectedGender == position) {
            helper.getImageView(R.id.iv_gender_tick).setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_tick2));
        } else {
            helper.getImageView(R.id.iv_gender_tick).setImageDrawable(null);
        }
        helper.getTextView(R.id.tv_gender).setText(model);
        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time; the full refresh is what clears the tick from
                // the previously selected row.
                mSelectedGender = position;
                notifyDataSetChanged();
            }
        });
    }
}
