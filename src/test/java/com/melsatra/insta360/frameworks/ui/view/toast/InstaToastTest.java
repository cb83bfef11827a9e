/*
 * Shows two toasts on a FrameworksActivity and checks that both appear in one popup window whose
 * RecyclerView lists each toast in the order shown. texts() runs pending main-looper work, lays
 * the list out and reads each row's info text. Moving the main looper clock on by 3 s removes the
 * timed error toast while the DisappearType.Never one stays. hideToast then dismisses the popup.
 */
package com.melsatra.insta360.frameworks.ui.view.toast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworksApplication.class)
public class InstaToastTest {

    @Test
    public void toastsShowInOnePopupAndTimedOnesGoAwayWhileNeverOnesStay() {
        ((FrameworksApplication) RuntimeEnvironment.getApplication()).mIsAppProcessLaunchedSuccessfully = true;
        FrameworksActivity activity = Robolectric.buildActivity(FrameworksActivity.class).setup().get();

        // An error code is appended to the info text in parentheses, so this row reads "Upload
        // failed(12)".
        activity.showToast(new InstaToast().setInfoText("Upload failed").setErrorCode(12));
        activity.showToast(new InstaToast().setInfoText("Camera connected").setType(InstaToast.Type.Success)
                .setOperationText("Open").setDisappearType(InstaToast.DisappearType.Never));

        // Both toasts share this one latest popup window, not one popup each.
        PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        RecyclerView list = popup.getContentView().findViewById(R.id.air_toast_recycler_view);
        assertEquals(2, texts(list).length);
        assertEquals("Upload failed(12)", texts(list)[0]);
        assertEquals("Camera connected", texts(list)[1]);
        // The second row shows its operation view because operation text was set.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.air_toast_item_operation).getVisibility());

        // The error toast leaves after the default 3 s; the one that never disappears stays.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, texts(list).length);
        assertEquals("Camera connected", texts(list)[0]);

        activity.hideToast();
        assertTrue(!popup.isShowing());
    }

    private static String[] texts(RecyclerView list) {
        // Adapter changes posted to the main looper are applied before the rows are read.
        ShadowLooper.idleMainLooper();
        // Measuring at 1080 px wide with an unspecified height lays out every row, because
        // findViewHolderForAdapterPosition returns null for rows that were not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // The row count comes from the adapter, so removed toasts drop out of the returned array.
        String[] texts = new String[list.getAdapter().getItemCount()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.air_toast_item_info)).getText().toString();
        }
        return texts;
    }
}
