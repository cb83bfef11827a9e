/*
 * Lists the template animations offered when sharing, each pairing a title string resource with an
 * icon drawable. Every constant uses the two-argument constructor, so the left, middle and right
 * icons stay 0 and their getters return 0. getTitle turns the stored resource id into text through
 * the shared string utility each time it is called.
 */
package com.melsatra.insta360.share.ui.single;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.R;

public enum  TemplateAnimationItem {
    asteroid_to_around(R.string.template_animation_asteroid_to_around, R.drawable.share_ic_motion06),
    around_to_asteriod(R.string.template_animation_around_to_asteriod, R.drawable.share_ic_motion10),
    around_to_magicball(R.string.template_animation_around_to_magicball, R.drawable.share_ic_motion12),
    multi_person_photograph(R.string.template_animation_multi_person_photograph,R.drawable.vision_ic_around2),
    group_photo(R.string.template_animation_group_photo,R.drawable.share_ic_motion03),
    sky(R.string.template_animation_sky, R.drawable.share_ic_motion02),
    food(R.string.template_animation_food, R.drawable.share_ic_motion04),
    face_to_face(R.string.template_face_to_face, R.drawable.share_ic_motion13);


    private int mTitle;
    private int mIcon;
    private int mLeftIcon;
    private int mMiddleIcon;
    private int mRightIcon;

    TemplateAnimationItem(int title, int icon) {
        this.mTitle = title;
        this.mIcon = icon;
    }

    /**
     * This five-argument form also sets the three side icons, but none of the constants above use
     * it.
     */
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
     * The text is looked up on each call rather than stored, so it reflects whatever the string
     * utility returns at that moment.
     */
    public String getTitle() {
        return FrameworksStringUtils.getInstance().getString(mTitle);
    }
}
