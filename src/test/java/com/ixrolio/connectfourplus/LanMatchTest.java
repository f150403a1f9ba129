/*
 * Plays LAN matches with the test acting as the other device. A loopback Socket or ServerSocket on
 * port 56588 writes and reads the game's one-byte message codes, while the game runs under
 * GameRunner and Wi-Fi is switched through the shadow ConnectivityManager. Tests move through
 * dialogs by clicking their buttons, then check the bytes the game sends, the LANScreen fields it
 * sets and the per-peer score rows saved in preferences. The send and read helpers keep both sides
 * in step: a write is followed by frames until the game's socket has no unread bytes and a
 * condition holds, and a read waits for the bytes to arrive.
 */
package com.ixrolio.connectfourplus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.badlogic.gdx.utils.I18NBundle;
import com.ixrolio.connectfourplus.board.GameBoard;
import com.ixrolio.connectfourplus.lan.LanThread;
import com.ixrolio.connectfourplus.screens.LANScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The LAN match; the peer is a loopback socket speaking the game's byte messages. */
@RunWith(RobolectricTestRunner.class)
public class LanMatchTest {

    /** Columns of a 4x4 game that fills the board with no four in a row; the peer moves first. */
    static final int[] TIE = {0, 0, 0, 0, 1, 1, 1, 1, 3, 2, 2, 2, 2, 3, 3, 3};

    private GameRunner runner;
    private I18NBundle strings;
    /**
     * The first join of a test creates this server, and later joins in the same test reuse it.
     */
    private ServerSocket server;
    /**
     * Replaced on each new connection; tests close the old one before joining again.
     */
    private Socket peer;

    @After
    public void closeSockets() throws IOException {
        if (peer != null) peer.close();
        if (server != null) server.close();
        // Leaving the room after the sockets close ends the game's side of any connection that is
        // still open.
        if (runner != null) ((AndroidPlatform) runner.game.androidHandler).leaveRoom();
    }

    @Test
    public void hostMatchWonByTaps() throws Exception {
        // No stored name is given, so the first LAN tap past the Wi-Fi check asks for one.
        start(null);
        MainMenuTest.tap(runner, "lanBounds");
        // Wi-Fi starts off, so the first tap only shows the connect-to-network message.
        assertEquals(strings.get("connect_to_network"), shadowOf((AlertDialog) latest()).getMessage());
        wifi(true);
        // the name prompt keeps 1 to 16 characters
        MainMenuTest.tap(runner, "lanBounds");
        // Seventeen characters are refused with a toast, and the name stays unset.
        enterName(runner, "ABCDEFGHIJKLMNOPQ");
        assertEquals(strings.format("error_name_length", "16"), ShadowToast.getTextOfLatestToast());
        assertEquals(null, runner.game.settings.name);
        MainMenuTest.tap(runner, "lanBounds");
        // The name is trimmed, so " Ann " is stored as "Ann".
        enterName(runner, " Ann ");
        assertEquals("Ann", new Settings().name);
        assertEquals(strings.get("lan_title"), shadowOf((AlertDialog) latest()).getTitle());

        click(runner, BUTTON_POSITIVE);
        enterName(runner, "Annie");
        assertEquals(strings.get("success"), ShadowToast.getTextOfLatestToast());
        assertEquals("Annie", new Settings().name);
        // At this point a peer with MAC "PEER-MAC" is connected and the game-settings dialog is
        // showing.
        host();

        click(runner, BUTTON_POSITIVE);
        runner.until(() -> runner.screen() instanceof LANScreen);
        LANScreen screen = (LANScreen) runner.screen();
        // The start message is code -17 followed by 4 in a row, 6 rows, 7 columns and 15, the same
        // layout joinAndStart writes: in a row, rows, columns, time.
        assertArrayEquals(new byte[] {-17, 4, 6, 7, 15, 0}, read(6));
        send(() -> "Bob".equals(screen.opponentName), packet(-16, "Bob", 100));
        // The name alone does not mark the opponent as joined; message -20 does, and the game
        // answers it with its own name packet.
        assertFalse(screen.opponentJoined);
        send(() -> screen.opponentJoined, -20);
        assertEquals("Annie", name(read(100)));

        // The host moves first: three stones in column 0, each answered in column 1, then a fourth
        // stone in column 0 makes four in a row.
        for (int i = 0; i < 3; i++) {
            tapColumn(runner, screen.board, 0);
            assertArrayEquals(new byte[] {-19, 0}, read(2));
            send(screen::isMyTurn, -19, 1);
        }
        tapColumn(runner, screen.board, 0);
        assertArrayEquals(new byte[] {-19, 0}, read(2));
        assertEquals(1, screen.gameState);
        // The score row is name, won, lost, tie, stored under the peer's MAC.
        assertArrayEquals(new String[] {"Bob", "1", "0", "0"}, new Settings().lanScores.get("PEER-MAC"));

        runner.tapScreen(640, 400);
        // Two taps at the centre of the screen leave the finished match, and the closed socket
        // then reads end of stream (-1).
        runner.tapScreen(640, 400);
        assertEquals(runner.game.mainMenu, runner.screen());
        assertEquals(-1, peer.getInputStream().read());
    }

    @Test
    public void joinByAddressThenClockAndOpponentQuit() throws Exception {
        LANScreen screen = joinAndStart(4, 6, 7, 15);
        // The address just used moves to the front of the stored list, pushing "old.example" to
        // second place.
        assertEquals("127.0.0.1", new Settings().addresses[0]);
        assertEquals("old.example", new Settings().addresses[1]);
        send(screen::isMyTurn, -19, 3);
        // the clock runs out: a random column is played and sent
        for (int i = 0; i < 1000 && screen.board.moveHistory.size() < 2; i++) runner.frame();
        byte[] forced = read(2);
        assertEquals(-19, forced[0]);
        // If the random column is 3, the stone lands on the peer's stone one row up; otherwise it
        // lands on the bottom row, rowCount - 1.
        assertEquals(2, screen.board.grid[forced[1]][screen.board.rowCount - (forced[1] == 3 ? 2 : 1)]);
        assertFalse(screen.isMyTurn());

        // A quit (-15) from the peer during the match counts as a win here.
        send(() -> new Settings().lanScores.get("PEER-MAC") != null, -15);
        assertArrayEquals(new String[] {"Bob", "1", "0", "0"}, new Settings().lanScores.get("PEER-MAC"));
        runner.back();
        assertEquals(runner.game.mainMenu, runner.screen());
        assertEquals(-1, peer.getInputStream().read());
    }

    @Test
    public void messageRulesAndTie() throws Exception {
        LANScreen screen = joinAndStart(4, 4, 4, 0);
        // a move on this player's own turn and a name longer than its packet are dropped
        send(screen::isMyTurn, -19, 0);
        send(() -> true, -19, 1);
        byte[] bad = packet(-16, "Zed", 100);
        // A length of 99 does not fit in the 98 bytes after the header of a 100-byte packet, so
        // this name must be dropped too.
        bad[1] = 99;
        send(() -> true, bad);
        assertEquals("Bob", screen.opponentName);
        send(() -> "X".equals(screen.opponentName), packet(-16, "X", 100));
        // A new -14 packet replaces the stored MAC, so the tie below is filed under "NEW-MAC".
        send(() -> "NEW-MAC".equals(platform().lanConnection.macAddress), packet(-14, "NEW-MAC", 20));
        assertEquals(1, screen.board.moveHistory.size());

        int[] columns = TIE;
        // The loop starts at index 1 because the peer's column 0 is already played; odd indices
        // are tapped here, and even ones are sent, each waiting for history size i + 1.
        for (int i = 1; i < columns.length; i++) {
            if (i % 2 == 1) {
                tapColumn(runner, screen.board, columns[i]);
                assertArrayEquals(new byte[] {-19, (byte) columns[i]}, read(2));
            } else {
                int moves = i + 1;
                send(() -> screen.board.moveHistory.size() == moves, -19, columns[i]);
            }
        }
        // State 2 is the tie this column list gives, counted in the last score field.
        assertEquals(2, screen.gameState);
        assertArrayEquals(new String[] {"X", "0", "0", "1"}, new Settings().lanScores.get("NEW-MAC"));
        // a quit after the end counts nothing
        send(() -> true, -15);
        assertEquals(2, screen.gameState);
        assertArrayEquals(new String[] {"X", "0", "0", "1"}, new Settings().lanScores.get("NEW-MAC"));
    }

    @Test
    public void quitAndCancel() throws Exception {
        // the host cancels while this side waits
        join();
        // A -18 from the host while this side waits ends the connection, shows a toast and hides
        // the waiting dialog.
        peer.getOutputStream().write(-18);
        runner.until(() -> platform().lanConnection == null);
        runner.frame();
        assertEquals(strings.get("cancelled"), ShadowToast.getTextOfLatestToast());
        assertFalse(latest().isShowing());
        assertEquals(-1, peer.getInputStream().read());

        // this side cancels while waiting
        peer.close();
        join();
        click(runner, BUTTON_NEGATIVE);
        runner.until(() -> platform().lanConnection == null);
        // Cancelling from the waiting dialog sends -18 before the connection ends.
        assertEquals(-18, read(1)[0]);

        // leaving a match asks, then tells the peer and counts a loss
        peer.close();
        LANScreen screen = joinAndStart(4, 6, 7, 0);
        runner.back();
        // Back during a live match first asks, since leaving counts as a loss.
        assertEquals(strings.get("leaveGameWillCount"), shadowOf((AlertDialog) latest()).getTitle());
        click(runner, BUTTON_POSITIVE);
        runner.frame();
        assertEquals(-15, read(1)[0]);
        assertEquals(runner.game.mainMenu, runner.screen());
        assertArrayEquals(new String[] {"Bob", "0", "1", "0"}, new Settings().lanScores.get("PEER-MAC"));
        assertEquals(-1, peer.getInputStream().read());

        // the host cancels its waiting, then its settings
        server.close();
        MainMenuTest.tap(runner, "lanBounds");
        click(runner, BUTTON_NEGATIVE);
        click(runner, BUTTON_NEGATIVE);
        assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", 56588));
        MainMenuTest.tap(runner, "lanBounds");
        host();
        // Cancelling the game-settings dialog sends -18 to the connected peer and closes the
        // socket.
        click(runner, BUTTON_NEGATIVE);
        assertEquals(-18, read(1)[0]);
        runner.until(() -> platform().lanConnection == null);
        assertEquals(-1, peer.getInputStream().read());
    }

    @Test
    public void takenPortSplitMessageAndLostConnections() throws Exception {
        // a reset connection ends the reading thread
        join();
        LanThread thread = platform().lanConnection;
        // A linger time of 0 makes close reset the connection rather than end it normally.
        peer.setSoLinger(true, 0);
        peer.close();
        thread.join(5000);
        assertFalse(thread.isAlive());
        click(runner, BUTTON_NEGATIVE);
        runner.until(() -> platform().lanConnection == null);

        // hosting while the port is taken (here by the peer's server) crashes nothing
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            MainMenuTest.tap(runner, "lanBounds");
            click(runner, BUTTON_NEGATIVE);
            platform().lanServerThread.join(5000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(null, crash[0]);
        click(runner, BUTTON_NEGATIVE);

        // a message split across reads is read whole; the peer quits and closes: the reading thread ends
        LANScreen screen = joinAndStart(4, 6, 7, 0);
        byte[] alice = packet(-16, "Alice", 100);
        // Only four bytes go first, and the pause gives the game time to read them before the
        // other 96 are sent.
        peer.getOutputStream().write(alice, 0, 4);
        peer.getOutputStream().flush();
        Thread.sleep(300);
        send(() -> "Alice".equals(screen.opponentName), Arrays.copyOfRange(alice, 4, 100));
        // A quit in mid-match sets state 3, and closing the socket after it must end the reading
        // thread.
        send(() -> screen.gameState == 3, -15);
        thread = platform().lanConnection;
        peer.close();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    // --- helpers ---

    private AndroidPlatform platform() {
        return (AndroidPlatform) runner.game.androidHandler;
    }

    private void start(String name) {
        android.content.SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("connectfourplus", Context.MODE_PRIVATE).edit();
        if (name != null) prefs.putString("name", name);
        prefs.putString("addresses", "[\"old.example\",\"127.0.0.1\",null,null,null]").commit();
        wifi(false);
        runner = GameRunner.start();
        strings = runner.game.bundle;
    }

    /** From the LAN menu: hosts, shows this machine's address, and lets the peer connect. */
    private void host() throws Exception {
        click(runner, BUTTON_NEGATIVE);
        // Addresses from both calls are collected because the waiting message must name one of
        // them.
        ArrayList<String> addresses = NetworkUtils.getIpAddresses(true);
        addresses.addAll(NetworkUtils.getIpAddresses(false));
        String waiting = shadowOf((AlertDialog) latest()).getMessage().toString();
        assertTrue(waiting, addresses.stream().anyMatch(a -> waiting.equals(strings.format("waiting_partner_address", a))));
        connect(new Socket("127.0.0.1", 56588));
        // The game-settings dialog shows once the peer connects, and the game first sends a
        // 20-byte -14 packet, answered with the peer's own.
        runner.until(() -> latest().isShowing() && strings.get("game_settings").equals(shadowOf((AlertDialog) latest()).getTitle()));
        assertEquals(-14, read(20)[0]);
        send(() -> "PEER-MAC".equals(platform().lanConnection.macAddress), packet(-14, "PEER-MAC", 20));
    }

    private void connect(Socket socket) throws IOException {
        peer = socket;
        // A 10 s timeout makes a read with no data fail instead of blocking the test forever.
        peer.setSoTimeout(10_000);
    }

    /** From the main menu to the waiting dialog: a wrong address first, then a listed one. */
    private void join() throws Exception {
        // A test that joins more than once keeps the same runner.
        if (runner == null) start("Ann");
        wifi(true);
        MainMenuTest.tap(runner, "lanBounds");
        click(runner, BUTTON_NEUTRAL);
        AlertDialog dialog = (AlertDialog) latest();
        EditText input = shadowOf(dialog).getView().findViewById(R.id.editText);
        ListView list = shadowOf(dialog).getView().findViewById(R.id.list);
        // Before the server exists nothing is listening, so the typed address fails with a toast
        // and the dialog stays open.
        if (server == null) {
            input.setText("127.0.0.1");
            click(runner, BUTTON_POSITIVE);
            runner.until(() -> strings.get("unableToConnect").equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(dialog.isShowing());
            server = new ServerSocket();
            // Reuse lets the port be bound again soon after an earlier socket on it closed.
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(56588));
            server.setSoTimeout(10_000);
        }
        int item = Arrays.asList(runner.game.settings.addresses).indexOf("127.0.0.1");
        // Clicking the list row fills the text box with that address.
        list.getAdapter().getView(item, null, list).performClick();
        assertEquals("127.0.0.1", input.getText().toString());
        click(runner, BUTTON_POSITIVE);
        connect(server.accept());
        runner.until(() -> latest().isShowing() && strings.get("waiting_for_creation")
                .equals(String.valueOf(shadowOf((AlertDialog) latest()).getMessage())));
        assertEquals(-14, read(20)[0]);
        send(() -> "PEER-MAC".equals(platform().lanConnection.macAddress), packet(-14, "PEER-MAC", 20));
    }

    /** Joins, then the peer (the host) starts a match where it moves first. */
    private LANScreen joinAndStart(int inARow, int rows, int cols, int time) throws Exception {
        join();
        Dialog waiting = latest();
        // The peer, as host, sends the start message with its settings, and the last byte is 0.
        peer.getOutputStream().write(new byte[] {-17, (byte) inARow, (byte) rows, (byte) cols, (byte) time, 0});
        runner.until(() -> runner.screen() instanceof LANScreen);
        LANScreen screen = (LANScreen) runner.screen();
        // The joiner answers with its name and then -20.
        assertEquals("Ann", name(read(100)));
        assertEquals(-20, read(1)[0]);
        assertFalse(waiting.isShowing());
        // The joiner is player 2, so the peer moves first.
        assertEquals(2, screen.localPlayer);
        assertEquals(rows, screen.board.rowCount);
        send(() -> "Bob".equals(screen.opponentName), packet(-16, "Bob", 100));
        return screen;
    }

    static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    static void click(GameRunner runner, int button) {
        ((AlertDialog) latest()).getButton(button).performClick();
        runner.frame();
    }

    static void enterName(GameRunner runner, String name) {
        ((EditText) shadowOf((AlertDialog) latest()).getView()).setText(name);
        click(runner, BUTTON_POSITIVE);
    }

    static void wifi(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on));
    }

    static void tapColumn(GameRunner runner, GameBoard board, int column) {
        float cell = Math.min(runner.game.viewport.viewportHeight / board.rowCount,
                runner.game.viewport.viewportWidth / board.columnCount);
        // Taps the column's centre: with 4 columns, column 0 is at (0.5 - 2) cells, that is -1.5
        // cells from the middle.
        runner.tapWorld((column + 0.5f - board.columnCount / 2f) * cell, 0);
    }

    /** A message with a length-prefixed string, as the game sends names and addresses. */
    static byte[] packet(int code, String text, int size) {
        // Unused bytes stay zero; the copy takes text.length() bytes of getBytes(), which match
        // only while each character is one byte.
        byte[] packet = new byte[size];
        packet[0] = (byte) code;
        packet[1] = (byte) text.length();
        System.arraycopy(text.getBytes(), 0, packet, 2, text.length());
        return packet;
    }

    static String name(byte[] packet) {
        assertEquals(-16, packet[0]);
        // Reads packet[1] bytes starting after the two header bytes.
        return new String(packet, 2, packet[1]);
    }

    /** Runs frames until n bytes have come, then reads them. */
    static byte[] read(GameRunner runner, InputStream in, int n) throws IOException {
        runner.until(() -> available(in) >= n);
        byte[] bytes = new byte[n];
        // readFully does not return before all n bytes are read; available already showed they had
        // arrived.
        new DataInputStream(in).readFully(bytes);
        return bytes;
    }

    /** Sends one message; runs frames until the game has read it and it took effect. */
    static void send(GameRunner runner, OutputStream out, InputStream gameIn, BooleanSupplier done, byte[] message)
            throws IOException {
        out.write(message);
        out.flush();
        // No bytes left in the game's stream means its reading thread took the message; the two
        // extra frames let its effects reach the screen.
        runner.until(() -> available(gameIn) == 0 && done.getAsBoolean());
        runner.frames(2);
    }

    private static int available(InputStream in) {
        try {
            return in.available();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private byte[] read(int n) throws IOException {
        return read(runner, peer.getInputStream(), n);
    }

    private void send(BooleanSupplier done, byte[] message) throws Exception {
        // The game's private input stream is read by reflection so send can wait until it is
        // empty.
        Field input = LanThread.class.getDeclaredField("input");
        input.setAccessible(true);
        send(runner, peer.getOutputStream(), (InputStream) input.get(platform().lanConnection), done, message);
    }

    private void send(BooleanSupplier done, int... message) throws Exception {
        byte[] bytes = new byte[message.length];
        // Each code is cast to a byte, so values such as -19 keep their sign.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) message[i];
        send(done, bytes);
    }
}
