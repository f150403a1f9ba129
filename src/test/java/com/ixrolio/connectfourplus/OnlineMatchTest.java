/*
 * Plays online matches through MultiplayerManager under Robolectric. The peer is simulated by
 * calling the listeners on r.lastRoomConfig. Messages the game sends are read back from log lines
 * under the "RealTimeMultiplayer" tag. Activity results for the invitation inbox, the opponent
 * picker and the waiting room are fed back through ShadowActivity by request code. Each test first
 * starts the game signed in with music off. Time, such as the opponent search wait and the move
 * clock, is advanced by idling the main looper or by running frames.
 */
package com.ixrolio.connectfourplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.badlogic.gdx.Screen;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.o;
import com.google.android.gms.games.InvitationsClient;
import com.google.android.gms.games.multiplayer.a_2;
import com.google.android.gms.games.multiplayer.c;
import com.google.android.gms.games.multiplayer.g;
import com.google.android.gms.games.multiplayer.realtime.b;
import com.google.android.gms.games.multiplayer.realtime.e;
import com.google.android.gms.games.multiplayer.realtime.f;
import com.google.android.gms.games.r;
import com.ixrolio.connectfourplus.board.GameBoard;
import com.ixrolio.connectfourplus.screens.MultiplayerCPUScreen;
import com.ixrolio.connectfourplus.screens.MultiplayerScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ixrolio.connectfourplus.SignInTest.started;
import static com.ixrolio.connectfourplus.SignInTest.tapCorner;
import static com.ixrolio.connectfourplus.GameRunner.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quick match, invitations and the online match; MultiplayerManager's rules. */
@RunWith(RobolectricTestRunner.class)
public class OnlineMatchTest {

    /**
     * Clears the static state the tests read (what o.a(null) returns, the last room config and the
     * registered invitation callbacks), so one test's room or callbacks cannot leak into the next.
     */
    @Before
    public void resetStandIns() {
        o.a(null).clear();
        r.lastRoomConfig = null;
        InvitationsClient.registeredCallbacks.clear();
    }

    /**
     * Set by startSignedIn, which every test calls first.
     */
    private GameRunner runner;
    private MultiplayerManager manager;

    private void startSignedIn() {
        startSignedIn(null);
    }

    private void startSignedIn(Intent launchIntent) {
        // A saved account makes the game start signed in. Its id "42" is the key that multiplayer
        // scores are later stored under.
        o.a(null).save(new GoogleSignInAccount("Ann", "42"));
        // Music off: Robolectric's media player can spin without end when the clock jumps ahead.
        RuntimeEnvironment.getApplication().getSharedPreferences("connectfourplus", 0).edit()
                .putBoolean("musicOn", false).commit();
        runner = GameRunner.start(launchIntent);
        // The cast fails if the game's googleApi is not a MultiplayerManager.
        manager = (MultiplayerManager) runner.game.googleApi;
    }

    private static void idle() {
        // Runs main-looper work that is already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The reliable messages sent so far, as "[code, value]". */
    private static List<String> sent() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RealTimeMultiplayer")) {
            // Keeps the first bracketed span of each line, so a line containing "[-19, 1]" yields
            // "[-19, 1]".
            messages.add(item.msg.substring(item.msg.indexOf('['), item.msg.indexOf(']') + 1));
        }
        return messages;
    }

    /** The peer plays through the listeners of the last room config. */
    private static void peerSends(int code, int value) {
        // Two bytes, code then value, each cast to byte, so negative codes like -20 keep their
        // value.
        r.lastRoomConfig.messageListener.a(new b(new byte[] {(byte) code, (byte) value}));
    }

    /** A peer joins the manager's room and connects. */
    private f peerConnects(String playerId, String name) {
        // The peer is added to the list from room.i() with participant id "p_" plus playerId. A
        // new room is built from the room's b() and h() and that list, then passed with its k() to
        // the config's roomStatusCallback.b.
        ArrayList<g> players = manager.room.i();
        players.add(new g("p_" + playerId, name, playerId));
        e both = new e(manager.room.b(), manager.room.h(), players);
        f config = r.lastRoomConfig;
        config.roomStatusCallback.b(both, both.k());
        return config;
    }

    /** Quick match with peer "0" (whose participant id sorts first, so the peer decides). */
    private MultiplayerScreen quickMatchFirstToMove() {
        // This corner starts the quick match.
        tapCorner(runner, 0, 1);
        peerConnects("0", "Bob");
        // Waits for the match screen and this side's first message, its ready.
        runner.until(() -> runner.screen() instanceof MultiplayerScreen && !sent().isEmpty());
        // The peer answers ready with -6, which gives this side the first move, as the assert
        // below checks.
        peerSends(-20, -6);
        runner.frame();
        MultiplayerScreen screen = (MultiplayerScreen) runner.screen();
        assertTrue(screen.isMyTurn());
        return screen;
    }

    private void tapColumn(int column) {
        // Cells are a sixth of the viewport height and the seven columns are centred on x=0, so
        // column c's centre is at cell*(c-3). For example, column 0 is at -3 cells and column 3 is
        // at 0.
        float cell = runner.game.viewport.viewportHeight / 6;
        runner.tapWorld(-cell * 7 / 2 + cell * (column + 0.5f), 0);
    }

    private static int pieces(Screen screen) {
        int count = 0;
        // Counts the non-zero cells in the screen's board grid.
        for (int[] column : ((GameBoard) field(screen, "board")).grid) {
            for (int cell : column) {
                count += cell != 0 ? 1 : 0;
            }
        }
        return count;
    }

    private int bannerVisibility() {
        // Idles first so that any posted change to the banner has run before it is read.
        idle();
        return runner.activity.adView.getVisibility();
    }

    @Test
    public void quickMatchWaitsThenPlaysTheCpu() {
        startSignedIn();
        tapCorner(runner, 0, 1);
        AlertDialog spinner = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(spinner.isShowing());
        assertEquals("Finding an opponent...", shadowOf(spinner).getTitle());
        // Cancelled, the wait ends and no CPU comes.
        spinner.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The clock moves 13 seconds, which in the uncancelled run below is enough to bring the
        // CPU. Here the menu stays and the room is null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        runner.frame();
        assertFalse(spinner.isShowing());
        assertNull(manager.room);
        assertSame(runner.game.mainMenu, runner.screen());

        // Signed out meanwhile, the player can't be loaded: the tries end and no match starts.
        tapCorner(runner, 0, 1);
        o.a(null).clear();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs scheduled tasks one at a time, at most 100, until none remain. The next assert
        // shows the tries stop by themselves.
        for (int i = 0; i < 100 && !looper.getNextScheduledTaskTime().isZero(); i++) looper.runOneTask();
        assertTrue(looper.getNextScheduledTaskTime().isZero());
        runner.frame();
        assertSame(runner.game.mainMenu, runner.screen());
        // Signed in again for the uncancelled wait that follows.
        o.a(null).save(new GoogleSignInAccount("Ann", "42"));

        tapCorner(runner, 0, 1);
        spinner = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(spinner.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        runner.until(() -> runner.screen() instanceof MultiplayerCPUScreen);
        MultiplayerCPUScreen cpu = (MultiplayerCPUScreen) runner.screen();
        assertFalse(spinner.isShowing());
        assertEquals("Ann", field(cpu, "localName"));
        // The CPU's name is drawn from NameList.
        assertTrue(Arrays.asList(new NameList().names).contains((String) field(cpu, "remoteName")));
        // The ad banner is hidden during the match.
        assertEquals(View.GONE, bannerVisibility());

        // The CPU answers a move.
        runner.until(cpu::isMyTurn);
        // The CPU adds exactly one piece after each of this side's moves.
        int before = pieces(cpu);
        tapColumn(3);
        assertEquals(before + 1, pieces(cpu));
        assertFalse(cpu.isMyTurn());
        runner.until(cpu::isMyTurn);
        assertEquals(before + 2, pieces(cpu));
    }

    @Test
    public void invitationInboxIncomingInvitationAndInvitingAPlayer() {
        startSignedIn();
        ShadowActivity activity = shadowOf(runner.activity);

        // The inbox button: the chosen invitation is joined, then the waiting room shows.
        tapCorner(runner, 2, 0);
        // Request code 5003 is the inbox with the SHOW_INVITATIONS action. In this flow 5002 is
        // the waiting room and 5001 the opponent picker.
        Intent inbox = started(activity, 5003);
        assertEquals("com.google.android.gms.games.SHOW_INVITATIONS", inbox.getAction());
        // An OK result carrying an invitation joins it, so the next room config holds that
        // invitation's id.
        activity.receiveResult(inbox, Activity.RESULT_OK, new Intent().putExtra("invitation", new a_2("inv_1")));
        idle();
        assertEquals("inv_1", r.lastRoomConfig.invitationId);
        // Cancelling the waiting room leaves the room, so manager.room becomes null.
        activity.receiveResult(started(activity, 5002), Activity.RESULT_CANCELED, null);
        idle();
        assertNull(manager.room);

        // An incoming invitation reaches the registered callback; it asks, yes opens the inbox.
        assertEquals(1, InvitationsClient.registeredCallbacks.size());
        for (c callback : InvitationsClient.registeredCallbacks) {
            callback.a();
        }
        idle();
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Invitation", shadowOf(asked).getTitle());
        assertEquals("You have a new invitation. Show your invitations?", shadowOf(asked).getMessage());
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The inbox opened by the dialog is dismissed without a choice.
        activity.receiveResult(started(activity, 5003), Activity.RESULT_CANCELED, null);

        // The invite button: the chosen players are invited into a new room.
        tapCorner(runner, 1, 1);
        Intent select = started(activity, 5001);
        assertEquals("com.google.android.gms.games.SELECT_OPPONENTS_REAL_TIME", select.getAction());
        // The picked player ids go into the room config as invited players, with no auto-match
        // criteria.
        activity.receiveResult(select, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("players", new ArrayList<>(Arrays.asList("x"))));
        idle();
        assertEquals(Arrays.asList("x"), r.lastRoomConfig.invitedPlayerIds);
        assertNull(r.lastRoomConfig.autoMatchCriteria);
        activity.receiveResult(started(activity, 5002), Activity.RESULT_OK, null);

        // The connected status moves the game to the match screen, with the invited id as the
        // remote name.
        r.lastRoomConfig.roomStatusCallback.b(manager.room, manager.room.k());
        runner.until(() -> runner.screen() instanceof MultiplayerScreen);
        assertEquals("x", field(runner.screen(), "remoteName"));
    }

    @Test
    public void anInvitationTheGameWasOpenedWithIsJoinedOnce() {
        // An invitation in the launch intent is joined during start, before any tap.
        startSignedIn(new Intent().putExtra("invitation", new a_2("inv_9")));
        ShadowActivity activity = shadowOf(runner.activity);
        f joined = r.lastRoomConfig;
        assertEquals("inv_9", joined.invitationId);
        activity.receiveResult(started(activity, 5002), Activity.RESULT_OK, null);
        peerConnects("0", "Bob");
        runner.until(() -> runner.screen() instanceof MultiplayerScreen);

        // Left, the match gives way to the menu, which signs in again and joins nothing more.
        runner.back();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runner.until(() -> runner.screen() == runner.game.mainMenu);
        runner.frames(2);
        // The config is still the same object and nothing more was started for a result, so the
        // launch invitation was not joined a second time.
        assertSame(joined, r.lastRoomConfig);
        assertNull(activity.getNextStartedActivityForResult());
    }

    @Test
    public void onlineMatchPlaysToAWin() {
        startSignedIn();
        tapCorner(runner, 0, 1);
        AlertDialog spinner = ShadowAlertDialog.getLatestAlertDialog();
        peerConnects("0", "Bob");
        runner.until(() -> runner.screen() instanceof MultiplayerScreen);
        MultiplayerScreen screen = (MultiplayerScreen) runner.screen();
        // The search spinner closes once the peer connects.
        assertFalse(spinner.isShowing());
        assertEquals("Bob", field(screen, "remoteName"));
        // The waiting room's timeout no longer brings the CPU.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        runner.frame();
        assertSame(screen, runner.screen());

        // This side is not the decider: it sends ready, the peer's answer sets who starts.
        assertEquals(Arrays.asList("[-20, 0]"), sent());
        assertFalse(screen.isMyTurn());
        peerSends(-20, -6);
        runner.frame();
        assertTrue(screen.isMyTurn());
        assertEquals(View.GONE, bannerVisibility());

        // Three rounds: this side drops in column 0 and the peer answers in column 1, so the
        // fourth drop in column 0 makes four in a column.
        for (int i = 0; i < 3; i++) {
            tapColumn(0);
            assertFalse(screen.isMyTurn());
            peerSends(-19, 1);
            runner.frame();
            assertTrue(screen.isMyTurn());
        }
        tapColumn(0);
        idle();
        // One ready and then four moves, all to column 0.
        assertEquals(Arrays.asList("[-20, 0]", "[-19, 0]", "[-19, 0]", "[-19, 0]", "[-19, 0]"), sent());
        // The win is stored under the account id as name, wins, losses and a third count.
        assertArrayEquals(new String[] {"Ann", "1", "0", "0"}, runner.game.settings.multiplayerScores.get("42"));

        // A double tap on the finished game leaves the room for the menu.
        runner.tapWorld(0, 0);
        runner.tapWorld(0, 0);
        runner.until(() -> runner.screen() == runner.game.mainMenu);
        assertNull(manager.room);
        // The banner is shown again on the menu.
        assertEquals(View.VISIBLE, bannerVisibility());
    }

    @Test
    public void backKeyCountsALossTheClockMovesAndTheOpponentLeaves() {
        startSignedIn();
        quickMatchFirstToMove();
        runner.back();
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave the game? It will count as a loss.", shadowOf(leave).getTitle());
        leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runner.until(() -> runner.screen() == runner.game.mainMenu);
        // Leaving counts one loss in the second count.
        assertArrayEquals(new String[] {"Ann", "0", "1", "0"}, runner.game.settings.multiplayerScores.get("42"));
        assertNull(manager.room);

        // Next match: when the clock runs out a move is made and sent for this side.
        MultiplayerScreen screen = quickMatchFirstToMove();
        int before = sent().size();
        // Running 20*60+5 frames lets the move clock expire. A piece is then dropped and sent as a
        // -19 move, and the turn passes to the peer.
        runner.frames(20 * 60 + 5);
        assertFalse(screen.isMyTurn());
        assertEquals(1, pieces(screen));
        assertTrue(sent().get(before).startsWith("[-19, "));

        // The peer leaves; the game ends and back leaves at once.
        r.lastRoomConfig.roomStatusCallback.c(manager.room, manager.room.k());
        runner.frame();
        assertEquals(3, (int) field(screen, "gameState"));
        runner.back();
        assertSame(runner.game.mainMenu, runner.screen());
    }

    @Test
    public void deciderAnswersAReadyThatArrivesBeforeItsScreen() {
        startSignedIn();
        tapCorner(runner, 0, 1);
        // Peer id "x" does not sort first, so this side decides and must answer the peer's ready
        // even though the ready arrives before its screen exists.
        peerConnects("x", "Bob");
        idle();
        peerSends(-20, 0);
        runner.until(() -> !sent().isEmpty());
        MultiplayerScreen screen = manager.screen;
        assertSame(screen, runner.screen());
        assertEquals(true, field(screen, "opponentJoined"));
        // The decider answers -7 when it moves first itself and -6 when the peer does.
        assertEquals(Arrays.asList(screen.isMyTurn() ? "[-20, -7]" : "[-20, -6]"), sent());
    }

    @Test
    public void messageQueueSendsOneAtATimeResendsOnFailureAndKeepsOrder() {
        startSignedIn();
        quickMatchFirstToMove();
        idle();
        int before = sent().size();
        // Only the first of the three queued moves is sent until its send is reported.
        manager.sendMove(1);
        manager.sendMove(2);
        manager.sendMove(3);
        assertEquals(Arrays.asList("[-19, 1]"), sent().subList(before, sent().size()));
        // Reporting status 7 for the move in flight sends that same move again before the next
        // ones.
        manager.messageSentCallback.a(7);
        assertEquals(Arrays.asList("[-19, 1]", "[-19, 1]"), sent().subList(before, sent().size()));
        // After idling, the remaining moves follow in order and the queue ends empty.
        idle();
        assertEquals(Arrays.asList("[-19, 1]", "[-19, 1]", "[-19, 2]", "[-19, 3]"),
                sent().subList(before, sent().size()));
        assertTrue(manager.messageQueue.isEmpty());

        // After the room is reset a failed message is not sent again.
        manager.sendMove(4);
        // resetRoom comes before the report, so the report no longer resends. Only move 4's first
        // send is added, giving before+5.
        manager.resetRoom();
        manager.messageSentCallback.a(7);
        idle();
        assertEquals(before + 5, sent().size());
    }
}
