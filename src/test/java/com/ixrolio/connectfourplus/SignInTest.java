/*
 * Drives Play Games sign-in from the main menu through a Robolectric activity. Taps on the
 * top-right buttons start activities for result, the test feeds results back, and a frame lets the
 * game react. A @Before hook empties static holders shared between tests, and the helpers locate
 * corner buttons and check started intents. The loginOnStart preference records whether the next
 * start signs in on its own.
 */
package com.ixrolio.connectfourplus;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.o;
import com.google.android.gms.games.InvitationsClient;
import com.google.android.gms.games.r;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.ixrolio.connectfourplus.MainMenuTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Play Games sign-in and sign-out from the main menu, and the award button. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Static state outlives a test, so it is emptied before each one; otherwise the account saved
     * in awardButtonOpensTheLeaderboardsOnce would sign later tests in silently, and the callback
     * count checked as 1 would grow.
     */
    @Before
    public void resetStandIns() {
        o.a(null).clear();
        r.lastRoomConfig = null;
        InvitationsClient.registeredCallbacks.clear();
    }

    /** Taps one of the main menu's top-right buttons: column 0 is the corner, row 1 below it. */
    static void tapCorner(GameRunner runner, int left, int down) {
        float right = runner.game.viewport.viewportWidth / 2;
        float top = runner.game.viewport.viewportHeight / 2;
        // Button centres sit 50 units in from the top-right world corner and 100 apart, so left 1,
        // down 0 taps at (right - 150, top - 50).
        runner.tapWorld(right - 50 - 100 * left, top - 50 - 100 * down);
    }

    static Intent started(ShadowActivity activity, int requestCode) {
        // Pops the next start-for-result, so each started activity is checked once and a later
        // call sees only newer ones.
        ShadowActivity.IntentForResult next = activity.getNextStartedActivityForResult();
        assertNotNull("nothing started for request " + requestCode, next);
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    static Intent account(String name, String id) {
        return new Intent().putExtra("account_name", name).putExtra("account_id", id);
    }

    @Test
    public void signInOnStartAndFromTheCornerButtonThenSignOut() {
        GameRunner runner = GameRunner.start();
        ShadowActivity activity = shadowOf(runner.activity);
        GameServices services = runner.game.googleApi;

        // A first start signs in on its own; with no account yet the sign-in screen opens.
        Intent signIn = started(activity, 5000);
        activity.receiveResult(signIn, Activity.RESULT_CANCELED, new Intent());
        runner.frame();
        assertFalse(services.isSignedIn());
        // The default passed to getBoolean is the opposite of the expected value, so the assertion
        // passes only if the key was actually written.
        assertFalse(prefs().getBoolean("loginOnStart", true));

        tapCorner(runner, 0, 0);
        signIn = started(activity, 5000);
        activity.receiveResult(signIn, Activity.RESULT_OK, account("Ann", "42"));
        runner.frame();
        assertTrue(services.isSignedIn());
        assertTrue(prefs().getBoolean("loginOnStart", false));
        assertEquals(1, InvitationsClient.registeredCallbacks.size());

        // The same corner button signs out once signed in: it drops the invitation callback and
        // starts no activity.
        tapCorner(runner, 0, 0);
        assertFalse(services.isSignedIn());
        assertTrue(InvitationsClient.registeredCallbacks.isEmpty());
        assertEquals("Signed out of Google Play Games", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("loginOnStart", true));
        assertNull(activity.getNextStartedActivityForResult());
    }

    @Test
    public void automaticSignInFollowsTheSavedSetting() {
        // Written before start, because the automatic sign-in happens while starting.
        prefs().edit().putBoolean("loginOnStart", false).commit();
        GameRunner runner = GameRunner.start();
        assertNull(shadowOf(runner.activity).getNextStartedActivityForResult());
        assertFalse(runner.game.googleApi.isSignedIn());
    }

    @Test
    public void awardButtonOpensTheLeaderboardsOnce() {
        o.a(null).save(new GoogleSignInAccount("Ann", "42"));
        GameRunner runner = GameRunner.start();
        ShadowActivity activity = shadowOf(runner.activity);
        // The stored account signs in silently: no sign-in screen.
        assertNull(activity.getNextStartedActivityForResult());

        tapCorner(runner, 1, 0);
        Intent board = started(activity, 5004);
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", board.getAction());
        // While the leaderboards are open, another tap starts nothing; only after their result
        // comes back does a tap start request 5004 again.
        tapCorner(runner, 1, 0);
        assertNull(activity.getNextStartedActivityForResult());

        activity.receiveResult(board, Activity.RESULT_OK, null);
        tapCorner(runner, 1, 0);
        started(activity, 5004);
    }
}
