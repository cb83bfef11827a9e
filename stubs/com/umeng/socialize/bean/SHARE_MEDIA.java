// Stand-in for the Umeng share SDK's com.umeng.socialize.bean.SHARE_MEDIA (not served): the
// platforms the app shares links to through Umeng, with the client app each one needs.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ("com.tencent.mobileqq"),
    QZONE("com.tencent.mobileqq");

    private final String mPackageName;

    SHARE_MEDIA(String packageName) {
        mPackageName = packageName;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
