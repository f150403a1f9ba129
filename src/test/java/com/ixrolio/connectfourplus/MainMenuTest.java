/*
 * Drives the game through GameRunner under Robolectric to check the main menu: loading leading to
 * the menu, the music and sound toggles, the share, background and scores dialogs, credits, the
 * quit dialog and the rate prompt, plus the screen and choice events. Taps land on the centre of a
 * bounds Rectangle read by field name from the showing screen. Dialogs are fetched only after a
 * frame lets posted work run. Results are read back from the game's preferences file, from intents
 * the activity started, and from log lines under the "FA" tag. Each test starts its own runner.
 */
package com.ixrolio.connectfourplus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.Button;
import android.widget.ListView;

import com.badlogic.gdx.math.Rectangle;
import com.ixrolio.connectfourplus.screens.CreditsScreen;
import com.ixrolio.connectfourplus.screens.GameOptionsScreen;
import com.ixrolio.connectfourplus.screens.LoadingScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static com.ixrolio.connectfourplus.GameRunner.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, the main menu's choices, its dialogs and its events. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Runs before every test and clears what o.a(null) returns, so a store filled by an earlier
     * test does not carry into this test's start.
     */
    @Before
    public void signedOut() {
        com.google.android.gms.auth.api.signin.internal.o.a(null).clear();
    }

    // ---- helpers shared with GameOptionsTest ----

    /** Taps the centre of the Rectangle the showing screen keeps in the named field. */
    static void tap(GameRunner runner, String boundsField) {
        // The cast throws ClassCastException if the named field holds something other than a
        // Rectangle. The tap is in world coordinates, so a Rectangle at x=10 with width 40 is
        // tapped at x=30.
        Rectangle r = (Rectangle) field(runner.screen(), boundsField);
        runner.tapWorld(r.x + r.width / 2, r.y + r.height / 2);
    }

    /** The latest alert dialog, after the posted work has run. */
    static AlertDialog dialog(GameRunner runner) {
        // The frame comes first because the dialog is shown by work posted during the tap. Without
        // it, the latest dialog could be an older one or null.
        runner.frame();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Runs two frames after the click so that work the click posts has a chance to run before the
     * caller asserts.
     */
    static void click(GameRunner runner, AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        runner.frames(2);
    }

    /**
     * Reads the same private preferences file the game writes, so tests can both check and preset
     * saved values.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("connectfourplus", Context.MODE_PRIVATE);
    }

    static List<String> events() {
        // Each captured log entry under "FA" becomes its message text, kept in log order.
        return ShadowLog.getLogsForTag("FA").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    static boolean logged(String name, String value) {
        // Matches on the event's text form. The comma after the name and the brace after the value
        // stop prefixes from matching; for example, name "select" with value "sfx" does not match
        // a value "sfxOn".
        return events().stream().anyMatch(e -> e.contains("name=" + name + ",") && e.contains("value=" + value + "}"));
    }

    static Intent started(GameRunner runner, String action) {
        Intent intent;
        // Pops started activities in order and discards those with other actions. Each call
        // consumes the queue, so asking twice for the same action returns null unless a second one
        // was started.
        while ((intent = shadowOf(runner.activity).getNextStartedActivity()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    // ---- the menu's flows ----

    @Test
    public void startShowsLoadingThenMenuWithMusicAndCountsOpens() {
        GameRunner runner = GameRunner.launch();
        // launch is checked before loading ends, so the first screen seen is the LoadingScreen.
        assertTrue(runner.screen() instanceof LoadingScreen);
        // Waits until the menu both exists and is the showing screen.
        runner.until(() -> runner.screen() == runner.game.mainMenu && runner.game.mainMenu != null);
        assertTrue(runner.game.translator.themeMusic.isPlaying());
        assertEquals(1, prefs().getInt("timesOpened", 0));

        // A second start raises the saved open count to 2, so the count persists across starts.
        GameRunner.start();
        assertEquals(2, prefs().getInt("timesOpened", 0));
    }

    @Test
    public void musicAndSoundTogglesAreSaved() {
        GameRunner runner = GameRunner.start();
        tap(runner, "musicBounds");
        tap(runner, "sfxBounds");
        // The getBoolean defaults of true make these asserts fail if nothing was written.
        assertFalse(prefs().getBoolean("musicOn", true));
        assertFalse(prefs().getBoolean("sfxOn", true));
        assertFalse(runner.game.translator.themeMusic.isPlaying());

        // A fresh start reads the saved settings back, so music stays off until it is toggled on
        // again.
        GameRunner again = GameRunner.start();
        assertFalse(again.game.settings.musicOn);
        assertFalse(again.game.settings.sfxOn);
        assertFalse(again.game.translator.themeMusic.isPlaying());
        tap(again, "musicBounds");
        assertTrue(prefs().getBoolean("musicOn", false));
        assertTrue(again.game.translator.themeMusic.isPlaying());
    }

    @Test
    public void shareOpensChooserWithSubjectAndText() {
        GameRunner runner = GameRunner.start();
        tap(runner, "shareBounds");
        // The chooser wraps an ACTION_SEND intent whose text includes the device model from
        // Build.MODEL.
        Intent chooser = started(runner, Intent.ACTION_CHOOSER);
        assertNotNull(chooser);
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Connect Four Plus", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("I am playing Connect Four Plus on my " + Build.MODEL + ". Try it out: "
                        + "https://play.google.com/store/apps/details?id=com.ixrolio.connectfourplus",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backgroundChoiceIsSavedAndDrawn() {
        GameRunner runner = GameRunner.start();
        tap(runner, "backgroundBounds");
        AlertDialog dialog = dialog(runner);
        assertEquals("Choose a background", shadowOf(dialog).getTitle().toString());
        ListView list = (ListView) shadowOf(dialog).getView();
        // The list has five backgrounds, with row 0 checked at first. Checking row 2 and then
        // clicking the positive button saves index 2 and sets the background's texture to the
        // space image.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Aurora", ((Map<?, ?>) list.getAdapter().getItem(4)).get("title"));
        assertEquals(0, list.getCheckedItemPosition());
        list.performItemClick(null, 2, 2);
        click(runner, dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals(2, prefs().getInt("background", 0));
        assertSame(runner.game.assets.getTexture("screen/space.png"), field(runner.game.background, "texture"));
    }

    @Test
    public void scoresDialogShowsFourTabs() {
        GameRunner runner = GameRunner.start();
        Settings settings = runner.game.settings;
        // Both recording chains are flushed, so the dialog has saved values to read.
        settings.recordScore(0, 1).recordScore(3, 0).recordScore(3, 2).flush();
        settings.recordMultiplayerResult("m1", "Alice", 1).recordBluetoothResult("b1", "Bob", 3)
                .recordLanResult("l1", "Carol", 2).flush();
        tap(runner, "scoresBounds");
        AlertDialog dialog = dialog(runner);
        assertEquals("Scores", shadowOf(dialog).getTitle().toString());
        ListView list = shadowOf(dialog).getView().findViewById(R.id.list);
        // The score tab shows ten rows. Row 3 is the difficulty-3 entry that got both results
        // recorded for index 3.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("Player one wins: 1   Player two wins: 0", row(list, 0, "subtitle"));
        assertEquals("CPU difficulty 3", row(list, 3, "title"));
        assertEquals("Wins: 1   Losses: 0   Ties: 1", row(list, 3, "subtitle"));

        String[][] tabs = {{"Alice", "Wins: 1   Losses: 0   Ties: 0"}, {"Bob", "Wins: 0   Losses: 0   Ties: 1"},
                {"Carol", "Wins: 0   Losses: 1   Ties: 0"}};
        int[] buttons = {R.id.button_multiplayer, R.id.button_bluetooth, R.id.button_lan};
        // Each tab button changes the contents of the same ListView, so the list found once is
        // rechecked after each click.
        for (int i = 0; i < 3; i++) {
            ((Button) shadowOf(dialog).getView().findViewById(buttons[i])).performClick();
            assertEquals(1, list.getAdapter().getCount());
            assertEquals(tabs[i][0], row(list, 0, "title"));
            assertEquals(tabs[i][1], row(list, 0, "subtitle"));
        }
        ((Button) shadowOf(dialog).getView().findViewById(R.id.button_scores)).performClick();
        // Going back to the score tab brings the ten rows back.
        assertEquals(10, list.getAdapter().getCount());
    }

    private static Object row(ListView list, int i, String key) {
        // Each row is a Map keyed by "title" and "subtitle".
        return ((Map<?, ?>) list.getAdapter().getItem(i)).get(key);
    }

    @Test
    public void creditsShowAndReturnOnBackOrTap() {
        GameRunner runner = GameRunner.start();
        tap(runner, "creditsBounds");
        assertTrue(runner.screen() instanceof CreditsScreen);
        runner.frame();
        // Back returns to the same mainMenu instance rather than a new one, and so does a tap
        // anywhere on the credits.
        runner.back();
        assertSame(runner.game.mainMenu, runner.screen());
        tap(runner, "creditsBounds");
        assertTrue(runner.screen() instanceof CreditsScreen);
        runner.tapWorld(0, 0);
        assertSame(runner.game.mainMenu, runner.screen());
    }

    @Test
    public void backAsksThenQuits() {
        GameRunner runner = GameRunner.start();
        // On the menu, back opens a confirm dialog instead of quitting. The negative button keeps
        // the activity and the positive button finishes it.
        runner.back();
        AlertDialog dialog = dialog(runner);
        assertEquals("Quit the game?", shadowOf(dialog).getTitle().toString());
        click(runner, dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(runner.activity.isFinishing());

        runner.back();
        // A new dialog is fetched, since the first one was dismissed by its negative button.
        click(runner, dialog(runner), DialogInterface.BUTTON_POSITIVE);
        assertTrue(runner.activity.isFinishing());
    }

    @Test
    public void screenChangesAndMenuChoicesAreLogged() {
        GameRunner runner = GameRunner.start();
        // Both startup screens are logged by their class names.
        assertTrue(logged("screen", "LoadingScreen"));
        assertTrue(logged("screen", "MainMenuScreen"));
        tap(runner, "cpuBounds");
        assertTrue(runner.screen() instanceof GameOptionsScreen);
        assertTrue(logged("screen", "GameOptionsScreen"));
        assertTrue(logged("select", "cpu"));
        runner.back();
        tap(runner, "sfxBounds");
        assertTrue(logged("select", "sfx"));
        // The menu is logged twice, at startup and again after back from the options screen.
        assertEquals(2, events().stream().filter(e -> e.contains("value=MainMenuScreen}")).count());
    }

    // ---- rules the flows rest on ----

    /** Quit after 10 opens while unrated: yes / later / never; a rated game stops counting. */
    @Test
    public void ratePromptAfterTenOpens() {
        // Later: the app quits, the open count resets to 0, and the game stays unrated, so the
        // prompt can return.
        GameRunner later = quitWithRatePrompt(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(later.activity.isFinishing());
        assertEquals(0, prefs().getInt("timesOpened", -1));
        assertFalse(prefs().getBoolean("hasRated", false));

        // Never: the game is marked rated, so the prompt will not be shown again.
        quitWithRatePrompt(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(prefs().getBoolean("hasRated", false));

        // Yes: the game is marked rated, a VIEW intent opens the store page, and the activity
        // finishes.
        GameRunner yes = quitWithRatePrompt(DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean("hasRated", false));
        Intent market = started(yes, Intent.ACTION_VIEW);
        assertEquals("market://details?id=com.ixrolio.connectfourplus", market.getDataString());
        assertTrue(yes.activity.isFinishing());

        // The yes run left the count at 10. This start does not raise it because the game is
        // rated.
        GameRunner rated = GameRunner.start();
        assertEquals(10, prefs().getInt("timesOpened", 0));
        rated.back();
        AlertDialog quit = dialog(rated);
        click(rated, quit, DialogInterface.BUTTON_POSITIVE);
        // No rate dialog followed the quit; the latest dialog is still the quit dialog.
        assertSame(quit, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(rated.activity.isFinishing());
    }

    private static GameRunner quitWithRatePrompt(int button) {
        // commit writes synchronously, so the start that follows reads 9 and its own count makes
        // 10, enough for the prompt.
        prefs().edit().putInt("timesOpened", 9).putBoolean("hasRated", false).commit();
        GameRunner runner = GameRunner.start();
        runner.back();
        AlertDialog quit = dialog(runner);
        click(runner, quit, DialogInterface.BUTTON_POSITIVE);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming quit shows the rate dialog instead of finishing, and the activity finishes
        // only after a rate button is clicked.
        assertNotSame(quit, rate);
        assertEquals("Rate Connect Four Plus", shadowOf(rate).getTitle().toString());
        assertFalse(runner.activity.isFinishing());
        click(runner, rate, button);
        assertTrue(runner.activity.isFinishing());
        return runner;
    }
}
