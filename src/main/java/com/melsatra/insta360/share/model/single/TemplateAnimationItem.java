/*
 * Lists the selectable template animations for display. Each binds a string resource id for its
 * title and a drawable id for its icon, with the left, middle and right icon ids all 0 here. The
 * constructor takes the title first and the icon second. Its constant order starts with
 * asteroid_to_around, while TemplateAnimation.TemplateAnimationType starts with GROUP_PHOTO, so
 * the ordinals of the two enums do not line up.
 */
package com.melsatra.insta360.share.model.single;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.R;

public enum TemplateAnimationItem {

    asteroid_to_around(R.string.template_animation_asteroid_to_around, R.drawable.share_ic_motion06, 0, 0, 0),
    around_to_asteriod(R.string.template_animation_around_to_asteriod, R.drawable.share_ic_motion10, 0, 0, 0),
    around_to_magicball(R.string.template_animation_around_to_magicball, R.drawable.share_ic_motion12, 0, 0, 0),
    multi_person_photograph(R.string.template_animation_multi_person_photograph, R.drawable.vision_ic_around2, 0, 0, 0),

    group_photo(R.string.template_animation_group_photo, R.drawable.share_ic_motion03, 0, 0, 0),
    sky(R.string.template_animation_sky, R.drawable.share_ic_motion02, 0, 0, 0),
    food(R.string.template_animation_food, R.drawable.share_ic_motion04, 0, 0, 0),
    face_to_face(R.string.template_face_to_face, R.drawable.share_ic_motion13, 0, 0, 0),
    ;

    private int mIcon;
    private int mTitle;
    private int mLeftIcon;
    private int mMiddleIcon;
    private int mRightIcon;

    TemplateAnimationItem(int title, int icon, int leftIcon, int middleIcon, int rightIcon) {
        this.mTitle = title;
        this.mIcon = icon;
        this.mLeftIcon = leftIcon;
        this.mMiddleIcon = middleIcon;
        this.mRightIcon = rightIcon;
    }

    public int getIcon() {
        return mIcon;
    }

    public int getLeftIcon() {
        return mLeftIcon;
    }

    public int getMiddleIcon() {
        return mMiddleIcon;
    }

    public int getRightIcon() {
        return mRightIcon;
    }

    /**
     * Resolves the stored string id through the FrameworksStringUtils singleton on each call, so
     * the text follows whatever that helper returns at that moment.
     */
    public String getTitle() {
        return FrameworksStringUtils.getInstance().getString(mTitle);
    }
}
