/*
 * Two-step third-party login contract: authorize, then fetch the profile, with both steps tagged
 * with eventId.
 */
package com.melsatra.insta360.account.login;

import android.app.Activity;

public interface BaseLoginPlatform {

  public void auth(Activity activity, int eventId);
  public void getThirdPlatformInfo(int eventId);
}
