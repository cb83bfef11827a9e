/*
 * Lists the Android application package names of other apps as named constants, for code that
 * needs to address a share target's package.
 */
package com.melsatra.insta360.share.model.target;

/**
 * Interface fields are implicitly public static final, so each entry is a compile-time constant
 * string.
 */
public interface ShareTargetPackageName {

    String FACEBOOK = "com.facebook.katana";
    String MESSENGER = "com.facebook.orca";
    String TWITTER = "com.twitter.android";
    String WHATSAPP = "com.whatsapp";
    String LINE = "jp.naver.line.android";
    String QQ = "com.tencent.mobileqq";
    String QZONE = "com.qzone";
    String WECHAT = "com.tencent.mm";
    String NEOSHARE = "cn.nubia.neoshare";
    String YOUTUBE = "com.google.android.youtube";
    String VIMEO = "com.vimeo.android.videoapp";
    String KAKAOTALK = "com.kakao.talk";
    String KAKAOSTORY = "com.kakao.story";
    String SINA = "com.sina.weibo";
    String INSTAGRAM = "com.instagram.android";
    String VEER = "com.garsavo.veer";
    String GOOGLE_STREET_VIEW = "com.google.android.street";
    String SNAPCHAT = "com.snapchat.android";
}
