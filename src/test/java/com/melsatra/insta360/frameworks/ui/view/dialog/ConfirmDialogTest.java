/*
 * Checks two confirmation dialogs on a FragmentActivity under Robolectric. ConfirmDialog is set up
 * with chained setters, shown through the support fragment manager and read through getView().
 * ComponentConfirmDialog is built on the activity, shown with showDialog() and found through
 * ShadowDialog. Each test records listener calls in a list, so the count and kind of callbacks
 * after a tap can be checked.
 */
package com.melsatra.insta360.frameworks.ui.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360one2.app.AppTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworksApplication.class)
public class ConfirmDialogTest {

    @Test
    public void confirmDialogShowsItsTextsAndReportsTheChosenButton() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<String> clicks = new ArrayList<>();
        // Every setter returns the dialog, so texts and the listener can be chained before show.
        ConfirmDialog dialog = new ConfirmDialog()
                .setTitle("Delete 2 files?")
                .setDescription("They cannot be restored.")
                .setBtnPrimaryText("Delete")
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        clicks.add("primary");
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                        clicks.add("secondary");
                    }
                });
        dialog.show(activity.getSupportFragmentManager(), "confirm");
        // show() only queues a fragment transaction; running it now creates the dialog's view
        // before getView() is called.
        activity.getSupportFragmentManager().executePendingTransactions();

        View content = dialog.getView();
        assertEquals("Delete 2 files?", ((TextView) content.findViewById(R.id.dialog_confirm_tv_title)).getText().toString());
        assertEquals("They cannot be restored.", ((TextView) content.findViewById(R.id.dialog_confirm_tv_description)).getText().toString());
        // Two-button form: no cancel button, the link and the check box are hidden.
        assertNull(content.findViewById(R.id.dialog_confirm_btn_cancel));
        assertEquals(View.GONE, content.findViewById(R.id.dialog_air_confirm_tv_link).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.dialog_confirm_checkbox).getVisibility());

        // A primary tap calls onBtnPrimaryClicked once and dismisses the dialog, so it is no
        // longer added to the fragment manager.
        AppTestSupport.tap(content.findViewById(R.id.dialog_confirm_btn_primary));
        assertEquals(1, clicks.size());
        assertEquals("primary", clicks.get(0));
        assertFalse(dialog.isAdded());
    }

    @Test
    public void confirmDialogShownWithTwoButtonsKeepsThemWhenTheCancelButtonIsTurnedOnLater() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConfirmDialog dialog = new ConfirmDialog().setTitle("Delete 2 files?");
        dialog.show(activity.getSupportFragmentManager(), "confirm");
        activity.getSupportFragmentManager().executePendingTransactions();

        // updateUI pushes the new title to the view already shown, but the cancel button turned on
        // after show does not appear, as the null lookup below shows.
        dialog.setCancelBtnVisible(true).setTitle("Delete 3 files?").updateUI();

        View content = dialog.getView();
        assertEquals("Delete 3 files?", ((TextView) content.findViewById(R.id.dialog_confirm_tv_title)).getText().toString());
        assertNull(content.findViewById(R.id.dialog_confirm_btn_cancel));
    }

    @Test
    public void componentConfirmDialogAppliesItsTextsOnShowAndCallsBackOnce() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        // Texts and the listener are applied when showDialog() runs.
        ComponentConfirmDialog dialog = new ComponentConfirmDialog(activity)
                .setTitle("Stop recording?")
                .setDescription("The clip so far is kept.")
                .setConfirmText("Stop")
                .setOnComponentConfirmDialogListener(new ComponentConfirmDialog.OnComponentConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        calls.add("confirm");
                    }

                    @Override
                    public void onCancel() {
                        calls.add("cancel");
                    }
                })
                .showDialog();

        // The dialog shown last is the one showDialog() opened.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("Stop recording?", ((TextView) shown.findViewById(R.id.dialog_air_component_confirm_tv_title)).getText().toString());
        TextView description = shown.findViewById(R.id.dialog_air_component_confirm_tv_desc);
        // Setting a description makes its view visible.
        assertEquals(View.VISIBLE, description.getVisibility());
        assertEquals("Stop", ((TextView) shown.findViewById(R.id.dialog_air_component_confirm_tv_confirm)).getText().toString());

        // A cancel tap dismisses the dialog and calls onCancel exactly once, with no onConfirm
        // call.
        AppTestSupport.tap(shown.findViewById(R.id.dialog_air_component_confirm_tv_cancel));
        assertFalse(dialog.isShowing());
        assertEquals(1, calls.size());
        assertEquals("cancel", calls.get(0));
    }
}
