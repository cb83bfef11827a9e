package com.melsatra.insta360.tutorial.mvp.model;

public interface ITutorialViewModel extends IAdapterItem {

    interface ActionListener {
        void onLikeBtnClicked();
        void onItemClicked();
        /**
         * exposeDuration (ms) and the time of dismissal give the exposure window of the statistics
         * record.
         */
        void onItemDismiss(long exposeDuration);
    }

    String getCoverImageUrl();

    String getTitle();

    String getSubTitle();

    boolean isNew();

    boolean isLike();

    boolean isVideo();

    String getVideoPath();

    void setActionListener(ActionListener actionListener);

    ActionListener getActionListener();
}
