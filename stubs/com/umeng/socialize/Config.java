// Stand-in for the Umeng share SDK's com.umeng.socialize.Config (not served): the "authorising"
// dialog the SDK shows while a share is handed over; the app may set one, none is set by default.
package com.umeng.socialize;

import android.app.Dialog;

public class Config {
    public static Dialog dialog;
}
