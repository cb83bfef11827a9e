/*
 * Static helpers that update one keyed section of a BaseCommunityAdapter's data and then notify
 * the adapter. Each helper looks the section up with adapter.getData().get(key), casts it to the
 * section class it expects, changes it, and ends with notifyDataSetChangedWithPayload using a
 * payload string for that kind of section. Helpers that can shrink a section first report the lost
 * rows with notifyItemRangeRemoved and only then refresh with the payload. The key must already be
 * registered with a section of the matching class, or the cast or the following call fails. Among
 * the lookups, only the footer helper checks for a missing section.
 */
package com.melsatra.insta360.community.ui.community.data;

import com.melsatra.insta360.community.event.CommunityEvent;
import com.melsatra.insta360.community.model.struct.Banner;
import com.melsatra.insta360.community.model.struct.Comment;
import com.melsatra.insta360.community.model.struct.Feed;
import com.melsatra.insta360.community.model.struct.Notification;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.model.struct.User;
import com.melsatra.insta360.community.ui.community.BaseCommunityAdapter;
import com.melsatra.insta360.community.ui.community.bean.TagInfoBean;
import com.melsatra.insta360.community.ui.community.bean.UserHomeInfoBean;
import com.melsatra.insta360.community.ui.community.view.FooterView;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.ui.widget.EmptyView;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.util.List;

public class AdapterUtils {

    /**
     * Keys for looking up sections in the adapter's data. The footer, empty and empty-sync helpers
     * below use their keys directly, while the other helpers take the key as an argument.
     */
    public static final String KEY_TAG_INFO = "tag_info";
    public static final String KEY_POST = "post";
    public static final String KEY_POST_IMAGE = "post_image";
    public static final String KEY_GROUP_HEADER1 = "group_header1";
    public static final String KEY_GROUP_HEADER2 = "group_header2";
    public static final String KEY_GROUP_RECENT = "recent";
    public static final String KEY_GROUP_POPULAR = "popular";
    public static final String KEY_RECOMMEND_USER = "recommend_user";
    public static final String KEY_FEED = "feed";
    public static final String KEY_COMMENT = "comment";
    public static final String KEY_FOLLOW = "follow";
    public static final String KEY_NOTIFICATION = "notification";
    public static final String KEY_BANNER = "banner";
    public static final String KEY_EMPTY = "empty";
    public static final String KEY_EMPTY_SYNC = "empty_sync";
    public static final String KEY_USER = "user";
    public static final String KEY_FOOTER = "footer";
    public static final String KEY_TIP = "tip";
    public static final String KEY_FADE_LINE = "fade_line";
    public static final String KEY_CONTENT_PUBLISHED = "content_published";
    public static final String KEY_CONTENT_PUBLISHED_ENTRY = "content_published_entry";
    public static final String KEY_SEARCH = "search";

    /**
     * Changes whether a section contributes rows (a hidden CommentData, for example, reports size
     * 0), then refreshes with the caller's payload. There is no null check, so the key must be
     * registered.
     */
    public static void setVisible(BaseCommunityAdapter adapter, String key, boolean visible, String payload) {
        adapter.getData().get(key).setVisible(visible);
        adapter.notifyDataSetChangedWithPayload(payload);
    }

    public static void setPostData(BaseCommunityAdapter adapter, String key, List<Post> posts) {
        ((PostData) adapter.getData().get(key)).set(posts);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_POST");
    }

    public static void addPostData(BaseCommunityAdapter adapter, String key, List<Post> posts) {
        ((PostData) adapter.getData().get(key)).add(posts);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_POST");
    }

    public static void setPostImageData(BaseCommunityAdapter adapter, String key, List<Post> posts) {
        PostImageData postImageData = (PostImageData) adapter.getData().get(key);
        // The row count is read before set so the shrink can be measured against the new list
        // size.
        int old_size = postImageData.size();
        int new_size = posts.size();
        postImageData.set(posts);
        // When the section shrinks, the trailing rows past the new count are reported removed
        // before the payload refresh. For example, a section starting at adapter position 4 that
        // goes from 10 to 6 rows reports 4 rows removed from position 10. Growth is not reported
        // separately and relies only on the payload refresh.
        if (old_size > new_size) {
            adapter.notifyItemRangeRemoved(adapter.getData().getStartPosition(postImageData) + new_size, old_size - new_size);
        }
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_POST_IMAGE");
    }

    public static void addPostImageData(BaseCommunityAdapter adapter, String key, List<Post> posts) {
        ((PostImageData) adapter.getData().get(key)).add(posts);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_POST_IMAGE");
    }

    public static void setFeedData(BaseCommunityAdapter adapter, String key, List<Feed> feeds) {
        ((FeedData) adapter.getData().get(key)).set(feeds);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_FEED");
    }

    public static void addFeedData(BaseCommunityAdapter adapter, String key, List<Feed> feeds) {
        ((FeedData) adapter.getData().get(key)).add(feeds);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_FEED");
    }

    public static void setCommentData(BaseCommunityAdapter adapter, String key, List<Comment> comments) {
        ((CommentData) adapter.getData().get(key)).set(comments);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_COMMENT");
    }

    public static void addCommentData(BaseCommunityAdapter adapter, String key, List<Comment> comments) {
        ((CommentData) adapter.getData().get(key)).add(comments);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_COMMENT");
    }

    /**
     * addAtFirst ignores a null comment, so a null here only triggers the payload refresh.
     */
    public static void addCommentDataAtFirst(BaseCommunityAdapter adapter, String key, Comment comment) {
        ((CommentData) adapter.getData().get(key)).addAtFirst(comment);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_COMMENT");
    }

    /**
     * Removes the first comment with the same id, then reports the rows the section lost as removed
     * and refreshes the remaining comment rows.
     */
    public static void removeCommentData(BaseCommunityAdapter adapter, String key, Comment comment) {
        CommentData commentData = (CommentData) adapter.getData().get(key);
        int old_size = commentData.size();
        commentData.removeComment(comment);
        int new_size = commentData.size();
        if (old_size > new_size) {
            // The removed range is always the section's last rows, not the deleted comment's own
            // row. For example, at start position 2 with 5 rows, one removal reports position 6,
            // and the payload refresh rebinds the rows that remain. A hidden section reports 0
            // both before and after, so nothing is reported removed.
            adapter.notifyItemRangeRemoved(adapter.getData().getStartPosition(commentData) + new_size, old_size - new_size);
        }
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_COMMENT");
    }

    public static void setNotificationData(BaseCommunityAdapter adapter, String key, List<Notification> notifications) {
        ((NotificationData) adapter.getData().get(key)).set(notifications);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_NOTIFICATION");
    }

    public static void addNotificationData(BaseCommunityAdapter adapter, String key, List<Notification> notifications) {
        ((NotificationData) adapter.getData().get(key)).add(notifications);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_NOTIFICATION");
    }

    public static void setFollowData(BaseCommunityAdapter adapter, String key, List<User> users) {
        ((FollowData) adapter.getData().get(key)).set(users);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_FOLLOW");
    }

    public static void addFollowData(BaseCommunityAdapter adapter, String key, List<User> users) {
        ((FollowData) adapter.getData().get(key)).add(users);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_FOLLOW");
    }

    public static void setBannerData(BaseCommunityAdapter adapter, String key, List<Banner> banners) {
        ((BannerData) adapter.getData().get(key)).get(0).setBanners(banners);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_BANNER");
    }

    public static void setRecommendUsers(BaseCommunityAdapter adapter, String key, List<User> users) {
        ((RecommendUserData) adapter.getData().get(key)).setUsers(users);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_RECOMMEND_USERS");
    }

    public static void setFooterStatus(BaseCommunityAdapter adapter, FooterView.Status status) {
        // A null status is ignored, and the method returns quietly when no footer section is
        // registered under KEY_FOOTER.
        if (status == null) return;
        FooterData footerData = (FooterData) adapter.getData().get(KEY_FOOTER);
        if (footerData == null) return;
        footerData.get(0).setStatus(status);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_FOOTER");
    }

    /**
     * Picks the footer state from a page result. With errorCode 0 and a NETWORK result, a first
     * page with fewer than 20 items, or a later page with none, gives NO_MORE. Every other
     * success, including non-network results, gives LOADING. On error, only a NETWORK result
     * switches to ERROR, and other failures leave the footer unchanged. For example, a first page
     * of 12 network items gives NO_MORE, while 20 items give LOADING. event must be non-null.
     */
    public static void setFooterStatus(BaseCommunityAdapter adapter, int responseSize, CommunityEvent event, boolean isFirstPage) {
        if (event.getErrorCode() == 0) {
            if (((!isFirstPage && responseSize == 0) || (isFirstPage && responseSize < 20))
                    && event.getResultType() == CommunityEvent.ResultType.NETWORK) {
                setFooterStatus(adapter, FooterView.Status.NO_MORE);
            } else {
                setFooterStatus(adapter, FooterView.Status.LOADING);
            }
        } else {
            if (event.getResultType() == CommunityEvent.ResultType.NETWORK) {
                setFooterStatus(adapter, FooterView.Status.ERROR);
            }
        }
    }

    public static void setTagInfoData(BaseCommunityAdapter adapter, String key, TagInfoBean tagInfoBean) {
        TagData tagData = (TagData) adapter.getData().get(key);

        // Tag info is kept only when both the campaign tag and its content are non-null; otherwise
        // it is set to null. tagInfoBean itself must be non-null.
        if (tagInfoBean.getCampaignTag() != null && tagInfoBean.getCampaignTag().getContent() != null) {
            tagData.setTagDataInfo(new TagData.TagDataInfo(tagInfoBean));
        } else {
            tagData.setTagDataInfo(null);
        }

        adapter.notifyDataSetChangedWithPayload("PAYLOAD_TAG_INFO");
    }

    public static void setContentPublishedData(BaseCommunityAdapter adapter, String key, List<Post> posts) {
        ((ContentPublishedData) adapter.getData().get(key)).set(posts);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_CONTENT_PUBLISHED");
    }

    public static void addContentPublishedData(BaseCommunityAdapter adapter, String key, List<Post> posts) {
        ((ContentPublishedData) adapter.getData().get(key)).add(posts);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_CONTENT_PUBLISHED");
    }

    /**
     * Returns false as soon as any section whose key is among args has rows. Returns true when
     * every matching section is empty, when no key matches, or when args is empty. Sizes already
     * account for visibility, so a hidden CommentData or FeedData counts as empty even while it
     * holds items.
     */
    public static boolean isDataEmpty(BaseCommunityAdapter adapter, String ... args) {
        List<AdapterData.CommunityDataEntry> dataList = adapter.getData().getDataList();
        for (AdapterData.CommunityDataEntry dataEntry : dataList) {
            for (String s : args) {
                if (dataEntry.mKey.equals(s)) {
                    if (dataEntry.mCommunityData.size() > 0) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static void setEmptyData(boolean visible, BaseCommunityAdapter adapter, int errorCode) {
        EmptyData emptyData = (EmptyData) adapter.getData().get(KEY_EMPTY);
        emptyData.setVisible(visible);
        // The status is updated only when the row is shown: errorCode 0 gives EMPTY and any other
        // code gives ERROR. Hiding the row keeps the previous status.
        if (visible) {
            emptyData.get(0).setStatus(errorCode == 0 ? EmptyView.Status.EMPTY : EmptyView.Status.ERROR);
        }
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_EMPTY");
    }

    public static void setEmptySyncData(boolean visible, BaseCommunityAdapter adapter) {
        // Only visibility changes here; the EmptySyncInfo status is left untouched.
        EmptySyncData emptyData = (EmptySyncData) adapter.getData().get(KEY_EMPTY_SYNC);
        emptyData.setVisible(visible);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_EMPTY_SYNC");
    }

    public static void setUserData(BaseCommunityAdapter adapter, String key, UserHomeInfoBean info) {
        ((UserData) adapter.getData().get(key)).get(0).setUserHomeInfoBean(info);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_USER");
    }

    public static void setGroupHeaderTitle(BaseCommunityAdapter adapter, String key, String title) {
        ((GroupHeaderData) adapter.getData().get(key)).get(0).setTitle(title);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_GROUP_HEADER");
    }

    /**
     * Height of an empty placeholder filling the screen below the status and header bars: the
     * screen size's second entry minus both bar heights, e.g. 2160 − 72 − 144 = 1944.
     */
    public static int getDefaultEmptyHeight() {
        int[] screenSize = CommunityUtils.getScreenSize();
        return screenSize[1] - FrameworksSystemUtils.getStatusBarHeight() - FrameworksSystemUtils.getHeaderBarHeight();
    }
}
