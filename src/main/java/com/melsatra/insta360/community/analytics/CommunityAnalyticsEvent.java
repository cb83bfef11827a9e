/*
 * Enumerates the community feature's analytics events, grouped by the section comments into
 * upload, home feed, search, playback, follow suggestions, messages, login, notifications and
 * unlisting. Each constant stores the id string given in its declaration and returns it through
 * IAnalyticsEvent.getEventId. For every constant that string is the same text as the constant's
 * name. Callers pass a constant to the reporting layer, and that layer can read the id from it.
 */
package com.melsatra.insta360.community.analytics;

import com.melsatra.insta360.frameworks.analytics.IAnalyticsEvent;

public enum CommunityAnalyticsEvent implements IAnalyticsEvent {

    // 上传
    Community_ClickUploadFAB("Community_ClickUploadFAB"),
    /**
     * Id strings are stored verbatim, spelling included, so editing the text inside the quotes
     * changes the id this constant reports even if the constant name stays the same.
     */
    Community_ExploreSubmmit("Community_ExploreSubmmit"),
    Community_Click360Album("Community_Click360Album"),
    Community_ClickAnimationAlbum("Community_ClickAnimationAlbum"),
    Community_ClickiPhoneAlbum("Community_ClickiPhoneAlbum"),
    Community_ClickCapture("Community_ClickCapture"),
    Community_ClickQuitUpload("Community_ClickQuitUpload"),

    // Home
    Community_ClickHotTab("Community_ClickHotTab"),
    Community_ClickNewTab("Community_ClickNewTab"),
    Community_ClickFollowTab("Community_ClickFollowTab"),
    Community_ClickCover("Community_ClickCover"),
    Community_ViewCover("Community_ViewCover"),
    Community_PlayNon360video("Community_PlayNon360video"),
    Community_ClickNormalVideoPlay("Community_ClickNormalVideoPlay"),
    Community_ClickNormalVideoPause("Community_ClickNormalVideoPause"),
    Community_ClickPlayNormalVideo("Community_ClickPlayNormalVideo"),
    Community_ClickNormalSound("Community_ClickNormalSound"),
    Community_Click360Sound("Community_Click360Sound"),
    Community_ClickPhotoViewMode("Community_ClickPhotoViewMode"),
    Community_ClickVideoViewMode("Community_ClickVideoViewMode"),
    Community_ClickLike("Community_ClickLike"),
    Community_CancelLike("Community_CancelLike"),
    Community_ClickCommentButton("Community_ClickCommentButton"),
    Community_CommentSuccess("Community_CommentSuccess"),
    Community_ClickDeleteComment("Community_ClickDeleteComment"),
    Community_ClickCommetText("Community_ClickCommetText"),
    Community_ClickViewMoreCommentButton("Community_ClickViewMoreCommentButton"),
    Community_ClickFollowButton("Community_ClickFollowButton"),
    Community_ClickCancelFollowButton("Community_ClickCancelFollowButton"),
    Community_ClickReport("Community_ClickReport"),
    Community_ClickShare("Community_ClickShare"),
    Community_ClickEntryProfilePage("Community_ClickEntryProfilePage"),
    Community_ClickBanner("Community_ClickBanner"),
    Community_ClickHowtomake("Community_ClickHowtomake"),

    /**
     * These Stay and ExploreLoad constants have no section comment of their own and continue the
     * Home group above.
     */
    Community_StayFollow("Community_StayFollow"),
    Community_StayFeatured("Community_StayFeatured"),
    Community_StayNew("Community_StayNew"),
    Community_ExploreLoadNew("Community_ExploreLoadNew"),
    Community_ExploreLoad("Community_ExploreLoad"),

    // Search
    Community_Search("Community_Search"),
    Community_EnterSearch("Community_EnterSearch"),
    Community_ClickHistory("Community_ClickHistory"),
    Community_DeleteHistory("Community_DeleteHistory"),
    Community_MoreHistory("Community_MoreHistory"),
    Community_DeleteAllHistory("Community_DeleteAllHistory"),
    Community_ClickPopularTag("Community_ClickPopularTag"),
    Community_QuitSearch("Community_QuitSearch"),
    Community_EnterSearchResult("Community_EnterSearchResult"),
    Community_SearchPageBanner("Community_SearchPageBanner"),
    Community_SearchPageClickBanner("Community_SearchPageClickBanner"),
    Community_SearchPageClickHot("Community_SearchPageClickHot"),
    Community_SearchPageClickRecent("Community_SearchPageClickRecent"),
    Community_SearchPageMore("Community_SearchPageMore"),
    Community_SearchPageClickMore("Community_SearchPageClickMore"),
    Community_SearchPageDescription("Community_SearchPageDescription"),

    /**
     * Submit events for the webview and the search result pages, listed after the Search group
     * without a separate header.
     */
    Community_WebviewSubmmit("Community_WebviewSubmmit"),
    Community_SearchResultPageSubmmit("Community_SearchResultPageSubmmit"),
    Community_SearchResultListPageSubmmit("Community_SearchResultListPageSubmmit"),

    // Play
    Community_DoubleClickLike("Community_DoubleClickLike"),
    Community_EnterOnePost("Community_EnterOnePost"),
    CommunityPlay_ClickBlankClose("CommunityPlay_ClickBlankClose"),
    CommunityPlay_ClickSlideLast("CommunityPlay_ClickSlideLast"),
    CommunityPlay_ClickSlideNext("CommunityPlay_ClickSlideNext"),
    CommunityPlay_ClickViewMode("CommunityPlay_ClickViewMode"),

    // Follow
    Community_Follow_ShowYouMightLike("Community_Follow_ShowYouMightLike"),
    Community_Follow_FollowYouMightLike("Community_Follow_FollowYouMightLike"),
    Community_Follow_NotFollowShowYouMightLike("Community_Follow_NotFollowShowYouMightLike"),

    /**
     * Sits after the Follow group despite its CommunityPlay prefix; declaration order has no
     * effect on ids, but inserting a constant anywhere shifts the ordinal() of every constant
     * declared after it.
     */
    CommunityPlay_Like("CommunityPlay_Like"),

    // Message
    Message_Enter("Message_Enter"),
    Message_ClickMessage("Message_ClickMessage"),
    Message_EnterNotificationTab("Message_EnterNotificationTab"),
    Message_ClickNotificationTab("Message_ClickNotificationTab"),
    Message_EnterPrivateMessageListTab("Message_EnterPrivateMessageListTab"),
    Message_ClickPrivateMessageListTab("Message_ClickPrivateMessageListTab"),

    Message_PrivateMessageReport("Message_PrivateMessageReport"),

    // Login
    User_EnterLoginPageByClickLogin("User_EnterLoginPageByClickLogin"),

    // Notification
    Notification_Click("Notification_Click"),
    Notification_Follow("Notification_Follow"),
    Notification_Unfollow("Notification_Unfollow"),

    // Unlist
    Click_Unlist("Click_Unlist"),
    /**
     * The semicolon closes the constant list, so new events go before it, each with its own id
     * string.
     */
    Unlist_Submit("Unlist_Submit");

    /**
     * Id for this constant, set once by the constructor and not reassigned anywhere in this enum.
     */
    private String mEventId;

    /**
     * Enum constructors are implicitly private, so ids come only from the constant declarations
     * above.
     */
    CommunityAnalyticsEvent(String id) {
        this.mEventId = id;
    }

    /**
     * Satisfies IAnalyticsEvent by returning the id string from the constant's declaration rather
     * than deriving it from name().
     */
    @Override
    public String getEventId() {
        return this.mEventId;
    }
}
