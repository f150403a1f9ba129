/*
 * Drives the real game through Robolectric to check two things. Entering a two-player game hides
 * the banner, and confirming the exit shows it again. The interstitial log stays empty for the
 * first four exits and holds exactly one entry after the fifth.
 */
package com.ixrolio.connectfourplus;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.auth.api.signin.internal.o;
import com.ixrolio.connectfourplus.screens.GameOptionsScreen;
import com.ixrolio.connectfourplus.screens.TwoPlayerScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Ads: the banner hides during games and shows after; an interstitial on every fifth exit. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Runs before each test, so each test starts from the same cleared state.
     */
    @Before
    public void resetStandIns() {
        o.a(null).clear();
    }

    @Test
    public void bannerHidesDuringGamesAndEveryFifthExitShowsAnInterstitial() {
        GameRunner runner = GameRunner.start();
        View banner = runner.activity.adView;
        assertEquals(View.VISIBLE, banner.getVisibility());
        // These are world coordinates of the main menu's two-player button. until then waits for
        // the options screen.
        runner.tapWorld(230, -35); // two players
        runner.until(() -> runner.screen() instanceof GameOptionsScreen);

        // Each pass starts a game from the options screen and then confirms leaving it.
        for (int exit = 1; exit <= 5; exit++) {
            runner.tapWorld(280, -235); // start
            runner.until(() -> runner.screen() instanceof TwoPlayerScreen);
            // Idling the main looper applies the view changes posted to the UI thread before the
            // banner is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, banner.getVisibility());

            // Back opens the leave alert, and its positive button confirms leaving.
            runner.back();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            runner.until(() -> runner.screen() instanceof GameOptionsScreen);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, banner.getVisibility());
            // The log count is cumulative. It must be 0 after exits 1 to 4 and 1 after exit 5, so
            // an interstitial shown on any earlier exit fails.
            assertEquals("exit " + exit, exit == 5 ? 1 : 0, ShadowLog.getLogsForTag("InterstitialAd").size());
        }
    }
}
