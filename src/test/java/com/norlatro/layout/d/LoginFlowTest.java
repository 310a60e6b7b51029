/*
 * Drives the login paths of SessionCache end to end under Robolectric. Each test starts a login,
 * and the helper polls until a user is set or a toast appears. The test then checks the current
 * user, what LocalUserStore saved, or the last "/user/" request recorded in SdkServer.requests.
 * setUp starts SdkServer and initialises LoginManager with the application before building a plain
 * Activity. Later logins in a test see what earlier ones stored, which is how the protocol pop-up
 * cases choose between token and saved-account login.
 */
package com.norlatro.layout.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.f.LoginManager;
import com.norlatro.layout.g.LoginService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        SdkServer.start();
        LoginManager.getInstance().init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts a login, waits for its answer, and returns the request it sent. */
    private String login(Runnable start) throws InterruptedException {
        // Clearing the current user first makes the poll below wait for this login's answer,
        // instead of ending at once on a user left from an earlier login.
        SessionCache.setCurrentUser(null);
        start.run();
        // Polls at most 200 times with 50 ms sleeps, about 10 seconds. It stops as soon as a user
        // is set or any toast has text, and each pass idles the main looper so callbacks posted
        // there can run.
        for (int i = 0; i < 200 && SessionCache.getUserInfo() == null && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Scans SdkServer.requests from the newest entry backwards with no lower bound, so at
        // least one request starting with "/user/" must have been recorded.
        for (int i = SdkServer.requests.size() - 1; ; i--) {
            if (SdkServer.requests.get(i).startsWith("/user/")) {
                return SdkServer.requests.get(i);
            }
        }
    }

    /**
     * Resolves the view id by its resource name at run time through getIdentifier with the
     * activity's package; the named view must exist in the dialog's layout.
     */
    private void click(Dialog dialog, String id) {
        dialog.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())).performClick();
    }

    @Test
    public void loginWithAccountMakesTheUserCurrentAndSavesIt() throws Exception {
        login(() -> SessionCache.loginWithAccount(activity, "player1", "secret"));
        UserInfo user = SessionCache.getUserInfo();
        assertEquals("player1", user.getAccount());
        // The refresh token SessionCache exposes must match the one in the user it returns.
        assertEquals(user.getRefreshToken(), SessionCache.getRefreshToken());
        LocalUserStore store = new LocalUserStore(activity);
        // A fresh LocalUserStore opened on the activity reads back what the login persisted: the
        // latest user with its token, and the saved account with its password.
        assertEquals(user.getAccessToken(), store.getLatestUser().getAccessToken());
        assertEquals("secret", store.getSavedUser().getPassword());
        store.close();
    }

    @Test
    public void refusedLoginOnlyToasts() throws Exception {
        // An empty password is refused, so the helper's poll ends on the toast rather than on a
        // user.
        login(() -> SessionCache.loginWithAccount(activity, "player1", ""));
        assertEquals("(MixSDK)登录失败", ShadowToast.getTextOfLatestToast());
        // A refused login must persist nothing.
        assertNull(new LocalUserStore(activity).getLatestUser());
    }

    @Test
    public void protocolAgreedLogsInByTokenAndRefusedBySavedAccount() throws Exception {
        login(() -> SessionCache.loginWithAccount(activity, "player1", "secret"));
        // This saved access token is what the agreed pop-up is expected to send.
        String token = new LocalUserStore(activity).getLatestUser().getAccessToken();

        SessionCache.showUserProtocolPopUp(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The right button must send a token login carrying the saved access token, and it closes
        // the dialog.
        String request = login(() -> click(dialog, "mixsdk_nomal_tv_right"));
        assertTrue(request, request.startsWith("/user/token_login") && request.contains("access_token=" + token));
        assertFalse(dialog.isShowing());

        SessionCache.showUserProtocolPopUp(activity);
        // The left button instead sends an account login with the saved account name and password.
        request = login(() -> click(ShadowDialog.getLatestDialog(), "mixsdk_nomal_tv_left"));
        assertTrue(request, request.startsWith("/user/login") && request.contains("password=secret") && request.contains("account=player1"));
    }

    @Test
    public void withoutSavedPasswordLogsInWithTheSavedAccount() throws Exception {
        login(() -> SessionCache.loginWithAccount(activity, "player1", "secret"));
        // A token login through LoginService makes a different latest user that has no saved
        // password, while player1 remains the saved account.
        login(() -> new LoginService().loginByToken(activity, "tok", "rt", "p2", "player2", "qq"));

        // With no saved password for the latest user, showUserProtocolPopUp shows no dialog and
        // logs in directly with the saved account, so the pop-up call itself is what the helper
        // runs.
        String request = login(() -> SessionCache.showUserProtocolPopUp(activity));
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(request, request.startsWith("/user/login") && request.contains("account=player1"));
    }
}
