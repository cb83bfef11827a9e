package com.melsatra.insta360.tutorial.mvp.model;

public interface ITutorialViewModel extends IAdapterItem {

    interface ActionListener {
        void onLikeBtnClicked();
        void onItemClicked();
        /**
         * exposeDuration goes unchanged into the exposure statistics record, along with the time
         * of dismissal.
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
