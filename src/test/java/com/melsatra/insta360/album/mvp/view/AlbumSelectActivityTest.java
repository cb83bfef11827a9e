/*
 * Checks the album picker's selection limits when the picker is opened through the app's album API
 * with both limits set to two. Three local photos are written and the phone photo album is opened.
 * The picker is launched with a callback that records each finished selection. The activity the
 * host asked to start is then built under Robolectric. Taps on the cells' index badges and on the
 * finish button are checked against the toasts, the selected list, the callback's data and whether
 * the picker closes.
 */
package com.melsatra.insta360.album.mvp.view;

import static com.melsatra.insta360.album.AlbumTestSupport.albumFragment;
import static com.melsatra.insta360.album.AlbumTestSupport.cell;
import static com.melsatra.insta360.album.AlbumTestSupport.launchAlbum;
import static com.melsatra.insta360.album.AlbumTestSupport.page;
import static com.melsatra.insta360.album.AlbumTestSupport.toasts;
import static com.melsatra.insta360.album.AlbumTestSupport.waitUntil;
import static com.melsatra.insta360.album.AlbumTestSupport.writeLocalWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.melsatra.extradata.protobuf.ExtraMetadata.SubMediaType;
import com.melsatra.insta360.album.AlbumTestSupport;
import com.melsatra.insta360.album.IAlbumApi;
import com.melsatra.insta360.album.IAlbumDependency.AlbumLocation;
import com.melsatra.insta360.album.IAlbumDependency.AlbumType;
import com.melsatra.insta360.album.R;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360one2.app.ApiFactory;
import com.melsatra.insta360one2.app.MainActivity;
import com.melsatra.insta360one2.utils.One2PathUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlbumSelectActivityTest {

    @Before
    public void setUp() {
        AlbumTestSupport.appStarted();
    }

    @Test
    public void pickerReturnsFromTheMinimumUpToTheMaximumAndRefusesTooFew() {
        // Three photos in the phone's photo folder give the PHOTO page exactly three works, enough
        // to go one past the maximum.
        writeLocalWork(One2PathUtils.getPhotoFolder(), "IMG_20190105_100000_00_007.insp", SubMediaType.PHOTO_NORMAL);
        writeLocalWork(One2PathUtils.getPhotoFolder(), "IMG_20190105_110000_00_008.insp", SubMediaType.PHOTO_NORMAL);
        writeLocalWork(One2PathUtils.getPhotoFolder(), "IMG_20190105_120000_00_009.insp", SubMediaType.PHOTO_NORMAL);
        MainActivity host = launchAlbum(AlbumLocation.PHONE, AlbumType.PHOTO);
        // Each finish callback adds a copy of its list, so later changes to the list the picker
        // passed cannot alter what is asserted; an empty list means the callback never ran.
        final List<List<IWork>> picked = new ArrayList<>();
        ApiFactory.getInstance().getAlbumApi().launchAlbumSelectActivity(host, new ArrayList<IWork>(), 2, 2, true,
                Arrays.asList(AlbumType.PHOTO), new IAlbumApi.IAlbumSelectedCallback() {
                    @Override
                    public void onAlbumFinishSelected(List<IWork> selectedWorkList) {
                        picked.add(new ArrayList<>(selectedWorkList));
                    }

                    @Override
                    public void onAlbumCancelSelect() {
                    }
                });
        // Robolectric records the started activity without running it, so the test takes that
        // intent and builds the picker itself, with setup() taking it to the resumed state.
        Intent intent = shadowOf(host).getNextStartedActivity();
        AlbumSelectActivity picker = Robolectric.buildActivity(AlbumSelectActivity.class, intent).setup().get();
        AlbumFragment album = albumFragment(picker);
        AlbumTypeFragment photos = page(album, AlbumType.PHOTO);
        // Cells exist only once the page has its works, so the test waits for all three before
        // tapping any of them.
        waitUntil("the three photos", () -> photos.getAllWorkList().size() == 3);
        View done = album.getView().findViewById(R.id.album_fragment_tv_select_finish);
        assertEquals(View.VISIBLE, done.getVisibility());

        // One photo is too few: the picker says so and stays open.
        cell(photos, 0).findViewById(R.id.recycler_view_item_album_type_data_item_tv_selected_index).performClick();
        // With one selected against a minimum of two, finishing must neither call back nor close
        // the picker.
        done.performClick();
        assertTrue(picked.isEmpty());
        assertTrue(toasts().contains("Select at least 2"));
        assertFalse(picker.isFinishing());

        // A third one over the maximum of two is refused.
        cell(photos, 1).findViewById(R.id.recycler_view_item_album_type_data_item_tv_selected_index).performClick();
        // The third tap is refused, so the selection stays at cells 0 and 1.
        cell(photos, 2).findViewById(R.id.recycler_view_item_album_type_data_item_tv_selected_index).performClick();
        assertTrue(toasts().contains("You can select up to 2"));
        assertEquals(2, photos.getSelectedWorkList().size());

        done.performClick();
        assertEquals(1, picked.size());
        // The callback gets the works of cells 0 and 1 in list order, and the picker then
        // finishes.
        assertEquals(Arrays.asList(photos.getAllWorkList().get(0), photos.getAllWorkList().get(1)), picked.get(0));
        assertTrue(picker.isFinishing());
    }
}
