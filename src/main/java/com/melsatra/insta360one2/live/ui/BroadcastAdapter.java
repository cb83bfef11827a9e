/*
 * Binds YouTube LiveBroadcast items to RecyclerView rows. Each row shows the broadcast's title and
 * its scheduled time window, formatted for the app's current language. The adapter also keeps one
 * selected index, set from outside through setCurPosition. curBroadcast uses that index to return
 * the chosen broadcast from the adapter's data.
 */
package com.melsatra.insta360one2.live.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360one2.R;
import com.google.api.services.youtube.model.LiveBroadcast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BroadcastAdapter extends BGARecyclerViewAdapter<LiveBroadcast> {

    private Context mContext;
    /**
     * Index into the adapter's data of the selected broadcast; it starts at the first item.
     */
    private int curPosition = 0;
    private List<LiveBroadcast> list;

    public BroadcastAdapter(Context context, RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_broadcast_item);
        mContext = context;
        list = new ArrayList<>();
        // Registers an empty list, so the adapter holds no broadcasts until more are added.
        addMoreData(list);
    }


    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, LiveBroadcast broadcast) {
        // getValue gives the scheduled start as milliseconds since the epoch, which the Date
        // constructor takes directly.
        long scheduledStartTime = broadcast.getSnippet().getScheduledStartTime().getValue();
        DateFormat dateTimeInstance;
        // A new formatter is built for every bound row, with a medium date and a short time. It
        // uses the Chinese locale when Simplified Chinese is the current app language and English
        // otherwise.
        if (LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
            dateTimeInstance = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.CHINESE);
        } else {
            dateTimeInstance = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.ENGLISH);
        }
        TextView broadcastTitle = helper.getTextView(R.id.broadcast_title);
        broadcastTitle.setText(broadcast.getSnippet().getTitle());
        TextView broadcastTime = helper.getTextView(R.id.broadcast_time);
        // With an end time the row reads "start —— end"; without one it reads the start followed
        // by the localized start label.
        if (broadcast.getSnippet().getScheduledEndTime() != null) {
            long scheduledEndTime = broadcast.getSnippet().getScheduledEndTime().getValue();
            broadcastTime.setText(dateTimeInstance.format(new Date(scheduledStartTime)) + " —— " + dateTimeInstance.format(new Date(scheduledEndTime)));
        }else{
            broadcastTime.setText(dateTimeInstance.format(new Date(scheduledStartTime)) + " "+FrameworksStringUtils.getInstance().getString(R.string.start) );
        }
    }

    /**
     * curPosition must be a valid index into the current data, otherwise List.get throws
     * IndexOutOfBoundsException.
     */
    public LiveBroadcast curBroadcast() {
        return getData().get(curPosition);
    }

    public void setCurPosition(int curPosition) {
        this.curPosition = curPosition;
    }
}
