/*
 * Builds a HeaderBar in a plain activity and checks that the title and extra text show, that an
 * empty extra text hides the text view while the extra image stays hidden, and that tapping back
 * finishes the activity.
 */
package com.melsatra.insta360.frameworks.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworksApplication.class)
public class HeaderBarTest {

    @Test
    public void headerBarShowsTitleAndExtraTextAndGoesBackWhenTapped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The null attribute set leaves every view at its defaults until the setters run.
        HeaderBar headerBar = new HeaderBar(activity, null);
        // Attaching the bar as the content view ties it to this activity, which the back tap then
        // finishes.
        activity.setContentView(headerBar);

        headerBar.setTitle("Share to");
        headerBar.setExtraBtnText("Sure");
        assertEquals("Share to", ((TextView) headerBar.findViewById(R.id.headerBar_title)).getText().toString());
        TextView extra = headerBar.findViewById(R.id.headerBar_extra_text);
        assertEquals(View.VISIBLE, extra.getVisibility());
        // No extra image was given, so only the text shows.
        assertEquals(View.GONE, headerBar.findViewById(R.id.headerBar_extra_btn).getVisibility());
        // An empty string hides the extra text view rather than showing it blank.
        headerBar.setExtraBtnText("");
        assertEquals(View.GONE, extra.getVisibility());

        headerBar.findViewById(R.id.headerBar_back).performClick();
        // The back view's click finishes the hosting activity.
        assertTrue(activity.isFinishing());
    }
}
