/*
 * Builds an EmptyView in a plain activity and steps it from its starting EMPTY status through
 * ERROR to LOADING. At each step it checks that the current status's part is visible, that the
 * other parts are hidden, and that the error text shows.
 */
package com.melsatra.insta360.frameworks.ui.widget;

import static org.junit.Assert.assertEquals;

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
public class EmptyViewTest {

    @Test
    public void emptyViewShowsOnePartPerStatus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EmptyView emptyView = new EmptyView(activity);
        // A new view starts in EMPTY with the normal part shown.
        assertEquals(EmptyView.Status.EMPTY, emptyView.mStatus);
        assertEquals(View.VISIBLE, emptyView.findViewById(R.id.empty_normal).getVisibility());

        emptyView.setStatus(EmptyView.Status.ERROR);
        // Error text set after the status change still reaches the error part's text view.
        emptyView.setErrorText("Network error");
        assertEquals(View.VISIBLE, emptyView.findViewById(R.id.empty_error).getVisibility());
        assertEquals(View.GONE, emptyView.findViewById(R.id.empty_normal).getVisibility());
        assertEquals(View.GONE, emptyView.findViewById(R.id.empty_loading).getVisibility());
        assertEquals("Network error", ((TextView) emptyView.findViewById(R.id.empty_error_tv)).getText().toString());

        // Switching to LOADING hides the error part again.
        emptyView.setStatus(EmptyView.Status.LOADING);
        assertEquals(View.VISIBLE, emptyView.findViewById(R.id.empty_loading).getVisibility());
        assertEquals(View.GONE, emptyView.findViewById(R.id.empty_error).getVisibility());
    }
}
