package com.melsatra.insta360.message.session;

import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/**
 * Contract between the session list screen and its presenter.
 */
public interface SessionListContract {

    interface View {

        void refreshViewHolderByIndex(int index);

        void refreshMessage(List<RecentContact> recentContactList);

        void kickOut(StatusCode code);

        void showStatusView(String text);

        void hideStatusView();
    }

    interface Presenter {

        void release();

        void openUserHomePage(String cameraSN, String userId);

        void deleteSession(String id);
    }
}
