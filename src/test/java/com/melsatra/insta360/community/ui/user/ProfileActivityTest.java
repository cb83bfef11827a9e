/*
 * Robolectric test that walks a new account's profile screen through each row. Nickname,
 * description and gender are changed on their own screens and then checked against the server's
 * profile. The email row is shown read-only, and the avatar row goes through the picker and crop
 * screens to an uploaded file. Helpers open a row's screen from the intent the profile started,
 * type into the shared edit field and press the header save button. Checks poll with waitUntil
 * because saves finish asynchronously. The gender step also blocks the CommunityController
 * executor with a semaphore so the loading state can be caught.
 */
package com.melsatra.insta360.community.ui.user;

import static com.melsatra.insta360.account.AccountTestSupport.shows;
import static com.melsatra.insta360.account.AccountTestSupport.waitUntil;
import static com.melsatra.insta360.community.CommunityViews.ask;
import static com.melsatra.insta360.community.CommunityViews.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.community.CommunityTestSupport;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.model.network.api.CommunityApi;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360one2.app.AppTestSupport;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Semaphore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * Runs once before any test in the class; the avatar download in read goes through this
     * server.
     */
    @BeforeClass
    public static void server() {
        AppTestSupport.server();
    }

    private static String text(int id) {
        return FrameworksStringUtils.getInstance().getString(id);
    }

    /**
     * Reads the account object from the server's profile response, so checks see the saved values
     * rather than what the screen shows.
     */
    private static JSONObject me(int uid) {
        return ask(CommunityApi.getProfile(uid)).data.getJSONObject("account");
    }

    /** Taps the profile row and opens the screen it starts. */
    private static Activity row(Activity profile, int title, Class<? extends Activity> screen) {
        tap(text(title));
        // Fails if the tap started a different screen; the screen is then built from this same
        // intent so it gets the row's extras.
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The header bar's save button of this screen. */
    private static void save(Activity screen) {
        screen.findViewById(R.id.headerBar_extra_text).performClick();
    }

    /**
     * The nickname and description screens share this field id, so one helper edits both.
     */
    private static void edit(Activity screen, String value) {
        ((EditText) screen.findViewById(R.id.user_profile_edit_value)).setText(value);
        save(screen);
    }

    @Test
    public void editNicknameDescriptionGenderAndSeeTheEmailAndPickAnAvatar() throws IOException {
        CommunityTestSupport.start();
        int uid = CommunityTestSupport.login("editor@mail.example", "editor-pass1", true).getUid();
        FrameworksActivity host = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        ProfileActivity.launch(host, "test");
        // launch only records the started intent on the host, and the profile activity is built
        // from that intent.
        Activity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        waitUntil("the profile", () -> shows("editor") && shows("editor@mail.example"));
        // A new account has no gender yet.
        assertTrue(shows(text(R.string.not_set)));

        Activity nickname = row(profile, R.string.nickname, NickNameActivity.class);
        edit(nickname, "Eddie");
        waitUntil("the new name", () -> "Eddie".equals(me(uid).getString("nickname")));
        // A successful save finishes the name screen; the profile then shows the new name.
        waitUntil("the name screen closed", nickname::isFinishing);
        waitUntil("the name in the profile", () -> shows("Eddie"));

        Activity description = row(profile, R.string.describe, DescriptionActivity.class);
        edit(description, "Sunsets only");
        waitUntil("the new description", () -> "Sunsets only".equals(me(uid).getString("description")));

        Activity gender = row(profile, R.string.gender, GenderActivity.class);
        ViewGroup loading = gender.findViewById(R.id.user_gender_loading);
        assertFalse(loading.isShown());
        tap(text(R.string.female));
        // While the gender is saved (its request held back), the progress turns over the list.
        Semaphore held = new Semaphore(0);
        CommunityController.getInstance().execute(held::acquireUninterruptibly);
        try {
            save(gender);
            // The two assertOnScreen results must be equal, so the loading overlay covers exactly
            // the list's place on screen.
            assertArrayEquals(AppTestSupport.assertOnScreen(gender.findViewById(R.id.user_gender_list)), AppTestSupport.assertOnScreen(loading));
            AppTestSupport.assertOnScreen(loading.getChildAt(0));
        } finally {
            held.release();
        }
        // Choosing female is stored on the server as gender 1.
        waitUntil("the new gender", () -> me(uid).getIntValue("gender") == 1);

        // The email is the sign-in name: shown, not edited.
        Activity email = row(profile, R.string.email, EmailActivity.class);
        EditText shown = email.findViewById(R.id.user_profile_edit_value);
        assertEquals("editor@mail.example", shown.getText().toString());
        // A disabled field: the email can be read but not changed.
        assertFalse(shown.isEnabled());

        // The avatar row picks a picture, which then goes to the crop screen.
        tap(text(R.string.avatar));
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Plays the picker's answer: a file URI with RESULT_OK. The profile then sends that URI on
        // to the crop screen.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/portrait.png")));
        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals(CropPortraitActivity.class.getName(), crop.getComponent().getClassName());

        // uCrop crops with its native library, which the host can't load: the crop screen gets the result
        // that uCrop hands it after a crop. The cropped file goes up to the store and becomes the avatar.
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // Known bytes are written to the crop output file so that the uploaded avatar can be
        // compared byte for byte.
        byte[] picture = "cropped portrait".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(output.getPath()).toPath(), picture);
        CropPortraitActivity cropScreen = Robolectric.buildActivity(CropPortraitActivity.class, crop).setup().get();
        // Hands the crop screen the output URI the way uCrop's result would arrive, which starts
        // the upload.
        cropScreen.setResultUri(output, 1f, 64, 64);
        // String.valueOf keeps the wait from failing on a null avatar before the upload lands; the
        // stored URL's path then contains avatar/<uid>/.
        waitUntil("the new avatar", () -> String.valueOf(me(uid).getString("avatar")).contains("avatar/" + uid + "/"));
        assertArrayEquals(picture, read(me(uid).getString("avatar")));
    }

    /**
     * Reads the whole body at the URL into memory; try-with-resources closes the stream.
     */
    private static byte[] read(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
