package com.ixrolio.connectfourplus.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.I18NBundle;
import com.ixrolio.connectfourplus.AndroidPlatform;
import com.ixrolio.connectfourplus.ConnectFourGame;
import com.ixrolio.connectfourplus.screens.BluetoothScreen;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Handles actual communication between two connected devices
public final class ConnectedThread extends Thread {

    public BluetoothSocket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    private ConnectFourGame game;
    private I18NBundle strings;
    private AndroidPlatform activity;
    private volatile int writeDepth = 0; // Writing might fail

    // Reference to the bluetooth screen so it gets updated
    public BluetoothScreen screen;

    public ConnectedThread(final ConnectFourGame game, AndroidPlatform activity, final BluetoothSocket socket) {
        this.game = game;
        this.socket = socket;
        this.activity = activity;
        strings = this.game.bundle;

        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        try {
            tmpIn = this.socket.getInputStream();
            tmpOut = this.socket.getOutputStream();
        } catch (IOException e) {}

        inputStream = tmpIn;
        outputStream = tmpOut;

    }

    @Override
    public final void run() {
        byte[] buffer = new byte[100];

        while (true) {
            try {
                if (isInterrupted()) return;

                if (inputStream.read(buffer, 0, 1) < 0) return; // End of stream: the link is closed
                // The rest of the message, as long as its first byte says, however the stream splits it
                new DataInputStream(inputStream).readFully(buffer, 1, messageLength(buffer[0]) - 1);

                if (buffer[0] == -0x13 /* -0x13 = place chip */) {
                    byte column = buffer[1];
                    if (screen.gameResult == 0 && !screen.isMyTurn()) { // Only accept moves on the opponent's turn
                        screen.board.dropPiece(column, screen.remotePlayer);
                        if (!screen.checkGameOver(screen.remotePlayer)) {
                            screen.currentTurn = screen.currentTurn == 1 ? 2 : 1;

                            screen.turnTimer = screen.initialTurnTime;
                            screen.gameEnded = false;
                        }
                    }

                } else if (buffer[0] == -0x0F /* -0x0F = quit game */) {
                    if (screen.gameResult == 0) {
                        screen.gameResult = 3; // Opponent quit
                        screen.tracker.recordBluetoothResult(screen.platform.getPlayerId(),
                                screen.opponentName, 1).flush();
                        screen.currentTurn = screen.localPlayer;
                        screen.gameEnded = true;
                    }

                } else if (buffer[0] == -0x14 /* -0x14 = ready message */) {

                    screen.opponentReady = true;
                    screen.turnTimer = screen.initialTurnTime;
                    sendPlayerName();

                } else if (buffer[0] == -0x10 /* -0x10 = name message */ ) {
                    byte nameLength = buffer[1];
                    if (nameLength >= 0 && nameLength <= buffer.length - 2) {
                        byte[] nameBytes = new byte[nameLength];
                        for (int i = 0; i < nameLength; i++) {
                            nameBytes[i] = buffer[i+2];
                        }
                        String name = (new String(nameBytes));
                        screen.opponentName = name;
                    }
                } else if (buffer[0] == -0x11 /* -0x11 = initiating game */) {
                    // Copy the packet so later reads don't overwrite it
                    final byte[] data = buffer.clone();
                    // Close dialogs and start the screen
                    activity.dismissDialog2();
                    sendPlayerName();
                    Gdx.app
                            .postRunnable(new Runnable() {
                                @Override
                                public final void run() {
                                    screen = new BluetoothScreen(game, data[1],
                                            data[2], data[3], data[4], data[5] == 1, true);
                                    game.setScreen(screen);
                                    // Send a message back to indicate to start
                                    new Thread(new Runnable() {
                                        @Override
                                        public final void run() {
                                            write(new byte[] {-0x14});
                                        }
                                    }).start();
                                }
                            });

                } else if (buffer[0] == -0x12 /* -0x12 = game has been cancelled */) {
                    activity.showToast(strings.get("cancelled"));
                    activity.openLeaderboard();
                }
            } catch (IOException e) {
                if (socket != null) {
                    Log.d("com.ixrolio.connect4+", "Error during bluetooth read");
                    // The link is gone and every later read would fail the same way, so stop reading
                    return;
                } else {
                    break;
                }
            }
        }
    }

    // Bytes in each message, by its first byte: a move 2, the match settings 6, a name 100, any other 1
    private static int messageLength(byte code) {
        if (code == -0x13) return 2;
        if (code == -0x11) return 6;
        if (code == -0x10) return 100;
        return 1;
    }

    // Writes a packet to the client
    public final synchronized void write(byte[] bytes) {
        writeDepth++;
        try {
            outputStream.write(bytes);
        } catch (IOException e) {
            // Retry the write
            Log.d("com.ixrolio.connect4+", "Error during bluetooth write");
            if (writeDepth <= 10) write(bytes);
            else writeDepth = 0;
        }
        writeDepth = 0;
    }


    private void sendPlayerName() {
        // Convert the player's name into bytes
        byte[] nameBytes = game.settings.name.getBytes();
        byte[] buffer = new byte[100];
        // Write the player's name for the opponent
        buffer[0] = -0x10;
        buffer[1] = (byte)nameBytes.length;
        int i = 0;
        for (byte b : nameBytes) {
            buffer[i+2] = b;
            i++;
        }
        write(buffer);
    }

    // Attempts to kill the connection
    public final synchronized void cancel() {
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {}
    }

}
