/*
 * Holds fixed keyframe tables and easing curves for the eight template animation types and hands
 * them out by type. Each type owns one AnimationState array and one Interpolator array.
 * getAnimationStates and getInterpolators switch on the type to pick them, and
 * getTemplateAnimationType first turns an ordinal into a type when callers hold only an index. In
 * every table the fifth AnimationState argument rises from 0 to at most 1, and each interpolator
 * array has one entry fewer than its state array, one per gap between neighbouring states. The
 * returned arrays are the shared static ones, not copies.
 */
package com.melsatra.insta360.share.model.single;

import android.view.animation.Interpolator;

import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.renderer.animation.ease.LinearInterpolation;
import com.melsatra.insta360.sdk.render.renderer.animation.ease.QuarticEaseIn;
import com.melsatra.insta360.sdk.render.renderer.animation.ease.QuarticEaseInOut;
import com.melsatra.insta360.sdk.render.renderer.animation.ease.QuarticEaseOut;

public class TemplateAnimation {

    /**
     * Six states and five curves. The last two states differ only in their fifth argument, 0.919
     * then 0.996, so the final linear step keeps the same values until the end.
     */
    private static AnimationState ANIMATIONSTATES_ASTEROID_TO_AROUND[] = new AnimationState[] {
            new AnimationState(137, 800, -90, +180, 0),
            new AnimationState(137, 800, -90, 0, 0.229f),
            new AnimationState(75, 482.40000000000003, 0, 0, 0.5f),
            new AnimationState(75, 482.40000000000003, 0, -180, 0.719f),
            new AnimationState(75, 482.40000000000003, 0, -360, 0.919f),
            new AnimationState(75, 482.40000000000003, 0, -360, 0.996f),
    };

    /**
     * Three states joined by a linear gap and then an eased one, ending at 0.996.
     */
    private static AnimationState ANIMATIONSTATES_AROUND_TO_ASTERIOD[] = new AnimationState[] {
            new AnimationState(75, 482.40000000000003, 0, 0, 0),
            new AnimationState(75, 482.40000000000003, 0, -360, 0.7f),
            new AnimationState(120, 800, -90, -360, 0.996f),
    };

    private static AnimationState ANIMATIONSTATES_AROUND_TO_MAGICBALL[] = new AnimationState[] {
            new AnimationState(75, 482.40000000000003, 0, 0, 0),
            new AnimationState(75, 482.40000000000003, 0, 0, 0.05f),
            new AnimationState(75, 482.40000000000003, 0, -360, 0.71f),
            new AnimationState(75, 1440, 0, 0, 0.81f),
    };

    /**
     * Ten states whose fourth argument climbs from 0 to 360 in steps of 45 from the third state
     * on, matched by nine QuarticEaseInOut curves.
     */
    private static AnimationState ANIMATIONSTATES_MULTI_PERSON_PHOTOGRAPH[] = new AnimationState[] {
            new AnimationState(75, 482.40000000000003, 0, 0, 0f),
            new AnimationState(60, 482.40000000000003, 0, 0, 0.10204081237316132f),
            new AnimationState(60, 482.40000000000003, 0, 45, 0.20408162474632263f),
            new AnimationState(60, 482.40000000000003, 0, 90, 0.30612245202064514f),
            new AnimationState(60, 482.40000000000003, 0, 135, 0.40816324949264526f),
            new AnimationState(60, 482.40000000000003, 0, 180, 0.5102040767669678f),
            new AnimationState(60, 482.40000000000003, 0, 225, 0.6122449040412903f),
            new AnimationState(60, 482.40000000000003, 0, 270, 0.714285671710968f),
            new AnimationState(60, 482.40000000000003, 0, 315, 0.8163264989852905f),
            new AnimationState(75, 482.40000000000003, 0, 360, 0.9693877100944519f),
    };

    /**
     * The first and last states share their first three arguments and differ by 360 in the fourth
     * (-358.63 to -718.63). FOOD and SKY repeat this pattern: 16.42 to 376.43 is a step of 360.01,
     * and 97.61 to -262.39 is a step of 360.
     */
    private static AnimationState ANIMATIONSTATES_GROUP_PHOTO[] = new AnimationState[] {
            new AnimationState(95, 912, -17.32, -358.63, 0),
            new AnimationState(154, 776, -90, -504.77, 0.65f),
            new AnimationState(95, 912, -17.32, -718.63, 1.f),
    };

    private static AnimationState ANIMATIONSTATES_FOOD[] = new AnimationState[] {
            new AnimationState(103, 898.4000000000001, -90, 16.42, 0),
            new AnimationState(140.84, 800, -81.4, 120.7, 0.35f),
            new AnimationState(140.84, 800, -35.07, 256.32, 0.7f),
            new AnimationState(103, 898.4000000000001, -90, 376.43, 1.f),
    };


    private static AnimationState ANIMATIONSTATES_SKY[] = new AnimationState[] {
            new AnimationState(58, 1080, +4.16, 97.61, 0),
            new AnimationState(149, 752, +87.86, -94.46000000000001, 0.677f),
            new AnimationState(58, 1080, +4.16, -262.39, 1.f),
    };

    private static AnimationState ANIMATIONSTATES_FACE_TO_FACE[] = new AnimationState[] {
            new AnimationState(75, 482.66400000000004, 0, 0, 0),
            new AnimationState(75, 482.66400000000004, 0, 0, 0.1f),
            new AnimationState(75, 482.66400000000004, 0, -180, 0.35f),
            new AnimationState(137, 800, -90, -360, 0.64f),
            new AnimationState(75, 482.66400000000004, 0, -360, 1.f),
    };


    /**
     * One curve per gap of the six ASTEROID_TO_AROUND states: four eased gaps, then a linear final
     * one.
     */
    private static Interpolator INTERPOLATORS_ASTEROID_TO_AROUND[] = new Interpolator[] {
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new LinearInterpolation(),
    };

    private static Interpolator INTERPOLATORS_AROUND_TO_ASTERIOD[] = new Interpolator[] {
            new LinearInterpolation(),
            new QuarticEaseInOut(),
    };

    private static Interpolator INTERPOLATORS_AROUND_TO_MAGICBALL[] = new Interpolator[] {
            new LinearInterpolation(),
            new LinearInterpolation(),
            new QuarticEaseInOut(),
    };

    private static Interpolator INTERPOLATORS_MULTI_PERSON_PHOTOGRAPH[] = new Interpolator[] {
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
    };

    private static Interpolator INTERPOLATORS_GROUP_PHOTO[] = new Interpolator[] {
            new QuarticEaseOut(),
            new QuarticEaseInOut(),
    };

    private static Interpolator INTERPOLATORS_FOOD[] = new Interpolator[] {
            new QuarticEaseOut(),
            new QuarticEaseIn(),
            new LinearInterpolation(),
    };

    private static Interpolator INTERPOLATORS_SKY[] = new Interpolator[] {
            new QuarticEaseOut(),
            new QuarticEaseInOut(),
    };

    /**
     * Four curves for the five FACE_TO_FACE states; the last gap, from 0.64 to 1, is linear.
     */
    private static Interpolator INTERPOLATORS_FACE_TO_FACE[] = new Interpolator[] {
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new LinearInterpolation(),
    };

    /**
     * Maps an ordinal to its type in the declaration order of TemplateAnimationType: 0 gives
     * GROUP_PHOTO and 4 gives ASTEROID_TO_AROUND. An index below 0 or above 7 throws
     * ArrayIndexOutOfBoundsException. values() builds a new array on each call.
     */
    public static TemplateAnimationType getTemplateAnimationType(int index) {
        return TemplateAnimationType.values()[index];
    }

    /**
     * Every type has a case, so the result is non-null for any non-null type, while a null type
     * throws NullPointerException at the switch. The static array itself is returned, so writing
     * into it changes the table for every later caller.
     */
    public static AnimationState[] getAnimationStates(TemplateAnimationType type) {
        AnimationState[] animationStates = null;
        switch (type) {
            case ASTEROID_TO_AROUND:
                animationStates = ANIMATIONSTATES_ASTEROID_TO_AROUND;
                break;
            case AROUND_TO_ASTERIOD:
                animationStates = ANIMATIONSTATES_AROUND_TO_ASTERIOD;
                break;
            case AROUND_TO_MAGICBALL:
                animationStates = ANIMATIONSTATES_AROUND_TO_MAGICBALL;
                break;
            case MULTI_PERSON_PHOTOGRAPH:
                animationStates = ANIMATIONSTATES_MULTI_PERSON_PHOTOGRAPH;
                break;
            case GROUP_PHOTO:
                animationStates = ANIMATIONSTATES_GROUP_PHOTO;
                break;
            case FOOD:
                animationStates = ANIMATIONSTATES_FOOD;
                break;
            case SKY:
                animationStates = ANIMATIONSTATES_SKY;
                break;
            case FACE_TO_FACE:
                animationStates = ANIMATIONSTATES_FACE_TO_FACE;
                break;
        }
        return animationStates;
    }

    /**
     * Uses the same switch as getAnimationStates over the curve tables, with the same null
     * behaviour; the Interpolator instances are also shared by every caller.
     */
    public static Interpolator[] getInterpolators(TemplateAnimationType templateAnimationType) {
        Interpolator[] interpolators = null;
        switch (templateAnimationType) {
            case ASTEROID_TO_AROUND:
                interpolators = INTERPOLATORS_ASTEROID_TO_AROUND;
                break;
            case AROUND_TO_ASTERIOD:
                interpolators = INTERPOLATORS_AROUND_TO_ASTERIOD;
                break;
            case AROUND_TO_MAGICBALL:
                interpolators = INTERPOLATORS_AROUND_TO_MAGICBALL;
                break;
            case MULTI_PERSON_PHOTOGRAPH:
                interpolators = INTERPOLATORS_MULTI_PERSON_PHOTOGRAPH;
                break;
            case GROUP_PHOTO:
                interpolators = INTERPOLATORS_GROUP_PHOTO;
                break;
            case FOOD:
                interpolators = INTERPOLATORS_FOOD;
                break;
            case SKY:
                interpolators = INTERPOLATORS_SKY;
                break;
            case FACE_TO_FACE:
                interpolators = INTERPOLATORS_FACE_TO_FACE;
                break;
        }
        return interpolators;
    }

    /**
     * Declaration order fixes the ordinals used by getTemplateAnimationType, so reordering or
     * inserting a constant changes which type an index selects. A new constant also needs a case
     * in both switches, or the getters return null for it.
     */
    public enum TemplateAnimationType {
        GROUP_PHOTO, SKY, FOOD, FACE_TO_FACE, ASTEROID_TO_AROUND, AROUND_TO_ASTERIOD, AROUND_TO_MAGICBALL, MULTI_PERSON_PHOTOGRAPH
    }
}
