/*
 * Checks that signing out clears the signed-in state and token, leaves no user to restore, and
 * tells a registered status listener exactly once even when logout runs twice.
 */
package com.melsatra.insta360.account;

import static com.melsatra.insta360.account.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360one2.app.ApiFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AccountLogoutTest {

    @Before
    public void setUp() {
        AccountTestSupport.setUp();
    }

    @Test
    public void signOutForgetsTheUserAndTellsTheListenersOnce() {
        IAccountApi accountApi = ApiFactory.getInstance().getAccountApi();
        AccountTestSupport.signUpAndLogin("leaving@mail.example", "leaving-pass1");
        AtomicInteger told = new AtomicInteger();
        // The listener only counts how often it is told.
        IAccountApi.ILoginUserStatusChangeListener listener = told::incrementAndGet;
        accountApi.registerLoginUserStatusChangeListener(listener);
        assertTrue(accountApi.isLogined());

        accountApi.logout();
        // The notice can come later through the looper, so the test waits for it instead of
        // checking at once.
        waitUntil("listeners told", () -> told.get() == 1);
        assertFalse(accountApi.isLogined());
        // A signed-out token is the empty string, not null.
        assertEquals("", accountApi.getUserToken());
        // Nothing is left to restore at the next start.
        accountApi.login();
        // login() here restores a saved user; none is found after sign-out.
        assertNull(LoginUser.getInstance());

        // Signing out again changes nothing, so nobody is told.
        accountApi.logout();
        // Runs anything the second logout posted, so a second notice would show in the count.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, told.get());
        // Taken off again so it does not stay registered on the shared api after this test.
        accountApi.unregisterLoginUserStatusChangeListener(listener);
    }
}
