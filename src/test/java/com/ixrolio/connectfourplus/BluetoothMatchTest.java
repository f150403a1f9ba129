/*
 * Plays Bluetooth matches end to end through GameRunner, with Robolectric's adapter, device and
 * socket shadows standing in for the radio and for the peer Bob. Each test first reaches a match,
 * either by hosting with find's counterpart connectToHost or by joining through find and
 * findAndStart. It then feeds Bob's bytes into the socket's input feeder with feed or send, and
 * checks the bytes this side writes with read. Results are checked through BluetoothScreen's
 * public fields and the bluetoothScores that Settings reads back from storage, which are keyed by
 * Bob's address. Shared state is the runner and socket fields, which find reuses between calls
 * within one test.
 */
package com.ixrolio.connectfourplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.badlogic.gdx.utils.I18NBundle;
import com.ixrolio.connectfourplus.bluetooth.AcceptThread;
import com.ixrolio.connectfourplus.screens.BluetoothScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.ixrolio.connectfourplus.LanMatchTest.click;
import static com.ixrolio.connectfourplus.LanMatchTest.enterName;
import static com.ixrolio.connectfourplus.LanMatchTest.latest;
import static com.ixrolio.connectfourplus.LanMatchTest.name;
import static com.ixrolio.connectfourplus.LanMatchTest.packet;
import static com.ixrolio.connectfourplus.LanMatchTest.tapColumn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Bluetooth match; Robolectric's Bluetooth shadows are the device and the peer. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothMatchTest {

    /**
     * This is the address Bob's device is created with. bluetoothScores entries are looked up by
     * it.
     */
    private static final String BOB = "00:11:22:33:44:55";

    private GameRunner runner;
    private I18NBundle strings;
    private BluetoothAdapter adapter;
    private BluetoothSocket socket;

    /**
     * Bluetooth support is restored for later tests. The platform method that the screen's
     * exitGame also calls is run so nothing from a match is left open.
     */
    @After
    public void tearDown() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        if (runner != null) platform().openLeaderboard();
    }

    @Test
    public void hostMatchWithChosenSettingsWonByTaps() throws Exception {
        // With Bluetooth unsupported, the menu button only shows the no_bluetooth alert.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        start(null);
        MainMenuTest.tap(runner, "bluetoothBounds");
        assertEquals(strings.get("no_bluetooth"), shadowOf((AlertDialog) latest()).getMessage());
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        adapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter off, the button asks to enable it. A refusal shows the cancelled toast.
        // A second request that succeeds goes on to the name prompt.
        shadowOf(adapter).setEnabled(false);
        // the enable request: refused, then granted
        MainMenuTest.tap(runner, "bluetoothBounds");
        result(BluetoothAdapter.ACTION_REQUEST_ENABLE, 7575, Activity.RESULT_CANCELED);
        assertEquals(strings.get("cancelled"), ShadowToast.getTextOfLatestToast());
        MainMenuTest.tap(runner, "bluetoothBounds");
        shadowOf(adapter).setEnabled(true);
        result(BluetoothAdapter.ACTION_REQUEST_ENABLE, 7575, Activity.RESULT_OK);
        enterName(runner, "Annie");
        assertEquals(strings.get("bluetooth_title"), shadowOf((AlertDialog) latest()).getTitle());

        // The negative button takes the hosting path. Its waiting dialog's positive button then
        // asks to be discoverable for 30 seconds, and the dialog stays open until Bob connects.
        click(runner, BUTTON_NEGATIVE);
        Dialog waiting = latest();
        assertEquals(strings.get("waiting_for_partner"), shadowOf((AlertDialog) waiting).getMessage().toString());
        click(runner, BUTTON_POSITIVE);
        Intent discoverable = result(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, 7576, Activity.RESULT_OK);
        assertEquals(30, discoverable.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
        assertTrue(waiting.isShowing());
        connectToHost();
        assertFalse(waiting.isShowing());

        // the number choices keep rows and columns at least the in-a-row count, up to 16
        AlertDialog setup = (AlertDialog) latest();
        // Picking 8 in a row (index 4) makes the row and column choices start at 8. The rows are
        // then set to 10 (index 2) and the columns to 8 (index 0). Setting in a row back to 4
        // keeps those values, and the time is set to 0.
        choose(setup, R.id.editNumInRow, 4, 4, 5, 6, 7, 8);
        choose(setup, R.id.editNumRows, 2, 8, 9, 10, 11, 12, 13, 14, 15, 16);
        choose(setup, R.id.editNumCols, 0, 8, 9, 10, 11, 12, 13, 14, 15, 16);
        choose(setup, R.id.editNumInRow, 0, 4, 5, 6, 7, 8);
        choose(setup, R.id.editTime, 0, 0, 15, 30, 45, 60);
        shadowOf(setup).getView().findViewById(R.id.radYouFirst).performClick();
        setup.getButton(BUTTON_POSITIVE).performClick();
        runner.until(() -> runner.screen() instanceof BluetoothScreen);
        BluetoothScreen screen = (BluetoothScreen) runner.screen();
        // The six bytes sent to Bob carry the chosen 4, 10, 8 and 0.
        assertArrayEquals(new byte[] {-17, 4, 10, 8, 0, 1}, read(6));
        assertEquals(1, new Settings().multiplayerFirst);
        // Bob's name arrives first, but opponentReady stays false until his one-byte message. This
        // side then sends its own name, Annie, in a 100-byte packet.
        send(() -> "Bob".equals(screen.opponentName), packet(-16, "Bob", 100));
        assertFalse(screen.opponentReady);
        send(() -> screen.opponentReady, new byte[] {-20});
        assertEquals("Annie", name(read(100)));
        // This move comes while it is already Annie's turn. messageRulesAndTie shows such a move
        // being ignored.
        send(screen::isMyTurn, new byte[] {-19, 7});

        // Annie taps column 0 and Bob answers in column 1, three times over. Annie's fourth tap in
        // column 0 completes four in a column and wins.
        for (int i = 0; i < 3; i++) {
            tapColumn(runner, screen.board, 0);
            assertArrayEquals(new byte[] {-19, 0}, read(2));
            send(screen::isMyTurn, new byte[] {-19, 1});
        }
        tapColumn(runner, screen.board, 0);
        assertArrayEquals(new byte[] {-19, 0}, read(2));
        assertEquals(1, screen.gameResult);
        // The win is stored as the first of the three counts, next to Bob's name.
        assertArrayEquals(new String[] {"Bob", "1", "0", "0"}, new Settings().bluetoothScores.get(BOB));
        // Two taps within 500 ms after the game ends return to the menu, and the connection is
        // then gone.
        runner.tapScreen(640, 400);
        runner.tapScreen(640, 400);
        assertEquals(runner.game.mainMenu, runner.screen());
        assertEquals(null, platform().bluetoothConnection);
    }

    @Test
    public void findDeviceThenClockAndOpponentQuit() throws Exception {
        // This side joins a 6 by 7 board with a 15-second clock, and Bob moves first in column 3.
        BluetoothScreen screen = findAndStart(6, 7, 15);
        send(screen::isMyTurn, new byte[] {-19, 3});
        // At one sixtieth of a second per frame, 15 seconds takes 900 frames, so 1000 frames are
        // enough for the forced move.
        for (int i = 0; i < 1000 && screen.board.moveHistory.size() < 2; i++) runner.frame();
        byte[] forced = read(2);
        assertEquals(-19, forced[0]);
        // The forced piece, player 2's, lands in the last row index of its column, or one row
        // higher in column 3, where Bob's piece already lies.
        assertEquals(2, screen.board.grid[forced[1]][screen.board.rowCount - (forced[1] == 3 ? 2 : 1)]);
        assertFalse(screen.isMyTurn());

        // Bob quitting mid-game is stored as a win for this side. Since the game has then ended,
        // back leaves without an alert.
        send(() -> new Settings().bluetoothScores.get(BOB) != null, new byte[] {-15});
        assertArrayEquals(new String[] {"Bob", "1", "0", "0"}, new Settings().bluetoothScores.get(BOB));
        runner.back();
        assertEquals(runner.game.mainMenu, runner.screen());
        assertEquals(null, platform().bluetoothConnection);
    }

    @Test
    public void messageRulesAndTie() throws Exception {
        // A 4 by 4 board with no clock, where Bob opens in column 0.
        BluetoothScreen screen = findAndStart(4, 4, 0);
        // a move on this player's own turn and a name longer than its packet are dropped
        send(screen::isMyTurn, new byte[] {-19, 0});
        send(() -> true, new byte[] {-19, 1});
        byte[] bad = packet(-16, "Zed", 100);
        bad[1] = 99;
        send(() -> true, bad);
        assertEquals("Bob", screen.opponentName);
        send(() -> "X".equals(screen.opponentName), packet(-16, "X", 100));
        // Only Bob's first move was placed, and only the valid name packet changed opponentName.
        assertEquals(1, screen.board.moveHistory.size());

        int[] columns = LanMatchTest.TIE;
        // TIE starts with Bob's column 0, already played. Odd indices are tapped by this side, and
        // even ones come from Bob, each waited on until the move count reaches i + 1.
        for (int i = 1; i < columns.length; i++) {
            if (i % 2 == 1) {
                tapColumn(runner, screen.board, columns[i]);
                assertArrayEquals(new byte[] {-19, (byte) columns[i]}, read(2));
            } else {
                int moves = i + 1;
                send(() -> screen.board.moveHistory.size() == moves, new byte[] {-19, (byte) columns[i]});
            }
        }
        assertEquals(2, screen.gameResult);
        // The tie is the third count, stored under the latest name X.
        assertArrayEquals(new String[] {"X", "0", "0", "1"}, new Settings().bluetoothScores.get(BOB));
        // A quit message after the game has ended changes neither the result nor the scores.
        send(() -> true, new byte[] {-15});
        assertEquals(2, screen.gameResult);
        assertArrayEquals(new String[] {"X", "0", "0", "1"}, new Settings().bluetoothScores.get(BOB));
    }

    @Test
    public void quitAndCancel() throws Exception {
        // the host cancels while this side waits
        find();
        // Bob's cancel message while this side waits closes the connection. The toast appears one
        // frame later, and the waiting dialog closes.
        feed(new byte[] {-18});
        runner.until(() -> platform().bluetoothConnection == null);
        runner.frame();
        assertEquals(strings.get("cancelled"), ShadowToast.getTextOfLatestToast());
        assertFalse(latest().isShowing());

        // this side cancels while waiting
        find();
        // Cancelling from the waiting dialog sends Bob a one-byte cancel message.
        click(runner, BUTTON_NEGATIVE);
        runner.until(() -> platform().bluetoothConnection == null);
        assertEquals(-18, read(1)[0]);

        // leaving a match asks, then tells the peer and counts a loss
        findAndStart(6, 7, 0);
        // opponentReady is true here, so back asks with the leaveGameWillCount alert. Confirming
        // sends the quit byte, counts a loss in the second count and closes the socket.
        runner.back();
        assertEquals(strings.get("leaveGameWillCount"), shadowOf((AlertDialog) latest()).getTitle());
        click(runner, BUTTON_POSITIVE);
        runner.frame();
        assertEquals(-15, read(1)[0]);
        assertEquals(runner.game.mainMenu, runner.screen());
        assertArrayEquals(new String[] {"Bob", "0", "1", "0"}, new Settings().bluetoothScores.get(BOB));
        assertFalse(socket.isConnected());

        // the host cancels its settings
        MainMenuTest.tap(runner, "bluetoothBounds");
        click(runner, BUTTON_NEGATIVE);
        connectToHost();
        click(runner, BUTTON_NEGATIVE);
        runner.until(() -> platform().bluetoothConnection == null);
        assertEquals(-18, read(1)[0]);
    }

    @Test
    public void splitMessageAndLostLinks() throws Exception {
        // a link whose other end is gone ends the reading thread
        find();
        // The settings message is written from another thread and joined, so the match starts
        // before the test goes on.
        Thread writer = new Thread(() -> {
            try {
                feed(new byte[] {-17, 4, 6, 7, 0, 0});
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        writer.start();
        writer.join();
        runner.until(() -> runner.screen() instanceof BluetoothScreen);
        assertEquals("Ann", name(read(100)));
        // The reading thread is allowed up to 5 seconds to end.
        Thread thread = platform().bluetoothConnection;
        thread.join(5000);
        assertFalse(thread.isAlive());
        // The match is still unfinished, so back opens the alert, and confirming it clears the
        // connection.
        runner.back();
        click(runner, BUTTON_POSITIVE);
        runner.frame();
        assertEquals(null, platform().bluetoothConnection);

        // a message split across reads is read whole; the peer quits and closes: the reading thread ends
        BluetoothScreen screen = findAndStart(6, 7, 0);
        byte[] alice = packet(-16, "Alice", 100);
        // Only 4 of the 100 name bytes are written first. The 300 ms sleep lets the reading side
        // see the partial packet before the rest arrives.
        shadowOf(socket).getInputStreamFeeder().write(alice, 0, 4);
        shadowOf(socket).getInputStreamFeeder().flush();
        Thread.sleep(300);
        send(() -> "Alice".equals(screen.opponentName), Arrays.copyOfRange(alice, 4, 100));
        // A quit during play sets gameResult to 3. Closing the feeder afterwards ends the reading
        // thread.
        send(() -> screen.gameResult == 3, new byte[] {-15});
        thread = platform().bluetoothConnection;
        shadowOf(socket).getInputStreamFeeder().close();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    // --- helpers ---

    private AndroidPlatform platform() {
        return (AndroidPlatform) runner.game.androidHandler;
    }

    private void start(String name) {
        // The name is stored in shared preferences before the game starts, so it is there when the
        // game starts.
        if (name != null) {
            RuntimeEnvironment.getApplication().getSharedPreferences("connectfourplus", Context.MODE_PRIVATE)
                    .edit().putString("name", name).commit();
        }
        runner = GameRunner.start();
        strings = runner.game.bundle;
    }

    private BluetoothDevice bob() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BOB);
        shadowOf(device).setName("Bob's phone");
        return device;
    }

    /** Checks the activity asked for, answers it, and returns its intent. */
    private Intent result(String action, int request, int code) {
        // Fails unless the next started activity has the expected action and request code. It then
        // delivers the result code and runs one frame.
        ShadowActivity.IntentForResult started = shadowOf(runner.activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        assertEquals(request, started.requestCode);
        shadowOf(runner.activity).receiveResult(started.intent, code, null);
        runner.frame();
        return started.intent;
    }

    /** Bob connects to the hosting game's server socket; the settings dialog shows. */
    private void connectToHost() throws Exception {
        // Reflection reaches AcceptThread's private server socket, so the shadow can report Bob's
        // device as connecting.
        Field server = AcceptThread.class.getDeclaredField("serverSocket");
        server.setAccessible(true);
        socket = shadowOf((BluetoothServerSocket) server.get(platform().acceptThread)).deviceConnected(bob());
        runner.until(() -> latest().isShowing() && strings.get("game_settings").equals(shadowOf((AlertDialog) latest()).getTitle()));
    }

    /** Opens a number field's choices, checks them, and picks the one at index pick. */
    private void choose(AlertDialog setup, int field, int pick, int... choices) {
        // The first argument of the asserts is the list of offered values. The last assert checks
        // that the field shows the picked value.
        shadowOf(setup).getView().findViewById(field).performClick();
        runner.frame();
        AlertDialog dialog = (AlertDialog) latest();
        assertEquals(Arrays.toString(choices), Arrays.toString(shadowOf(dialog).getItems()));
        shadowOf(dialog).clickOnItem(pick);
        assertEquals("" + choices[pick], ((TextView) shadowOf(setup).getView().findViewById(field)).getText().toString());
    }

    /** From the main menu to the waiting dialog: a paired device listed, Bob found by discovery. */
    private void find() throws Exception {
        // The runner and devices are built only on the first call, so a test can call find again
        // after a match ends.
        if (runner == null) {
            start("Ann");
            adapter = BluetoothAdapter.getDefaultAdapter();
            shadowOf(adapter).setEnabled(true);
            BluetoothDevice paired = adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF");
            shadowOf(paired).setName("Carol");
            shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
        }
        MainMenuTest.tap(runner, "bluetoothBounds");
        click(runner, BUTTON_NEUTRAL);
        ListView list = (ListView) shadowOf((AlertDialog) latest()).getView();
        // Only the paired device is listed until discovery reports Bob.
        assertEquals(1, list.getAdapter().getCount());
        click(runner, BUTTON_POSITIVE);
        assertTrue(adapter.isDiscovering());
        // the search ends by itself and is started again
        adapter.cancelDiscovery();
        click(runner, BUTTON_POSITIVE);
        runner.activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, bob()));
        runner.frame();
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Bob's phone", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // Resetting lets this call get a new client socket from the shadow.
        ShadowBluetoothDevice.reset(); // the shadow hands out one client socket until reset
        row.performClick();
        runner.until(() -> platform().bluetoothConnection != null && latest().isShowing()
                && strings.get("waiting_for_creation").equals(String.valueOf(shadowOf((AlertDialog) latest()).getMessage())));
        socket = platform().bluetoothConnection.socket;
        // the shadow's client socket keeps no remote device: give it the one it connected to
        ReflectionHelpers.setField(socket, "mDevice", bob());
        // Connecting stops discovery.
        assertFalse(adapter.isDiscovering());
    }

    /** Finds Bob, then Bob (the host) starts a four-in-a-row match where he moves first. */
    private BluetoothScreen findAndStart(int rows, int cols, int time) throws Exception {
        find();
        // In this settings message the in-a-row count is fixed at 4. The asserted localPlayer of 2
        // shows this side moves second.
        feed(new byte[] {-17, 4, (byte) rows, (byte) cols, (byte) time, 0});
        runner.until(() -> runner.screen() instanceof BluetoothScreen);
        BluetoothScreen screen = (BluetoothScreen) runner.screen();
        // This side answers with its name and then a one-byte message.
        assertEquals("Ann", name(read(100)));
        assertEquals(-20, read(1)[0]);
        assertEquals(2, screen.localPlayer);
        assertEquals(cols, screen.board.columnCount);
        send(() -> "Bob".equals(screen.opponentName), packet(-16, "Bob", 100));
        return screen;
    }

    private void feed(byte[] message) throws Exception {
        shadowOf(socket).getInputStreamFeeder().write(message);
    }

    private void send(BooleanSupplier done, byte[] message) throws Exception {
        // The message is written, then frames run until done holds.
        LanMatchTest.send(runner, shadowOf(socket).getInputStreamFeeder(), socket.getInputStream(), done, message);
    }

    private byte[] read(int n) throws Exception {
        // Reads exactly n bytes that this side wrote to the socket.
        return LanMatchTest.read(runner, shadowOf(socket).getOutputStreamSink(), n);
    }
}
