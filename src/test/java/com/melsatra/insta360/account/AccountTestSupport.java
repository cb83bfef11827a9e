package com.melsatra.insta360.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.account.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360.account.request.AccountRequest;
import com.melsatra.insta360.account.ui.AccountEditText;
import com.melsatra.insta360.account.util.AccountConstants;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.model.network.FrameworksRetrofitFactory;
import com.melsatra.insta360.frameworks.model.network.InstaApiResult;
import com.melsatra.server.InstaServer;

import org.greenrobot.eventbus.EventBus;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

/**
 * Shared steps of the account and message tests: the server replacement, waiting for the
 * controller thread and the network, and what the screens show.
 */
public class AccountTestSupport {

    /**
     * Starts the server replacement, points the app's requests at it, and lets the screens open as
     * they do once the splash screen has launched the app.
     */
    public static void setUp() {
        System.setProperty(FrameworksRetrofitFactory.BASE_URL_PROPERTY, InstaServer.start(0));
        FrameworksApplication.getInstance().mIsAppProcessLaunchedSuccessfully = true;
    }

    /** Runs the main looper (and lets other threads work) until cond holds; fails after 10 s. */
    public static void waitUntil(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether any window (screens, dialogs, toasts) shows a view with this text. */
    public static boolean shows(String text) {
        return find(text) != null;
    }

    /** The shown view with this text (toasts add the error code: "text(1002)") in any window, or null. */
    public static View find(String text) {
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View found = find(global.getRootView(name), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView
                && ((TextView) view).getText().toString().matches(Pattern.quote(text) + "(\\(-?\\d+\\))?")) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void type(Activity activity, int id, String text) {
        ((AccountEditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for the screen to start another one, checks which, and returns its intent. */
    public static Intent nextStarted(Activity from, Class<? extends Activity> expected) {
        waitUntil(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return intent;
    }

    /** Registers an account on the server through the app's request and signs it in. */
    public static LoginUser signUpAndLogin(String email, String password) {
        return login(email, AccountRequest.signup(email, password, "one2").toBlocking().first());
    }

    /** Signs an account in through the app's request. */
    public static LoginUser signIn(String email, String password) {
        return login(email, AccountRequest.signin(email, password).toBlocking().first());
    }

    private static LoginUser login(String email, InstaApiResult result) {
        if (result.code != 0) {
            throw new AssertionError("sign-in failed: " + result);
        }
        JSONObject account = result.data.getJSONObject("account");
        LoginUser user = LoginUser.build(email, result.data.getString("token"), account.getIntValue("id"),
                account.getString("password_tag"), account.getString("avatar"));
        // As the sign-in screens do after a login.
        EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(AccountConstants.Constants.EVENT_ID_LOGIN_USER_STATUS_CHANGE));
        return user;
    }
}
