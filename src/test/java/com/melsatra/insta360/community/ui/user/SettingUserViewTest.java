/*
 * Robolectric test that the settings user bar from the community API shows the logged-in user and
 * their bonus points. It starts community support to get the ICommunityApi and logs in an existing
 * account. It then sets the API's settings view as the content of a bare FrameworksActivity and
 * waits for the name and the points text.
 */
package com.melsatra.insta360.community.ui.user;

import static com.melsatra.insta360.account.AccountTestSupport.shows;
import static com.melsatra.insta360.account.AccountTestSupport.waitUntil;

import com.melsatra.insta360.community.CommunityTestSupport;
import com.melsatra.insta360.community.ICommunityApi;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingUserViewTest {

    @Test
    public void theSettingsUserBarShowsTheUserAndTheirBonusPoints() {
        ICommunityApi api = CommunityTestSupport.start();
        CommunityTestSupport.login("lena@mail.example", "lena-pass", false);
        FrameworksActivity settings = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        settings.setContentView(api.getSettingUserView(settings));
        // The expected text is the number followed directly by the localised unit, with no space
        // between; 120 is the point total expected for this account.
        String points = "120" + FrameworksStringUtils.getInstance().getString(R.string.community_setting_bonus_points_unit);
        waitUntil("Lena and her points", () -> shows("Lena") && shows(points));
    }
}
