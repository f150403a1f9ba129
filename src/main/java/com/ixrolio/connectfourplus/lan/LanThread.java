package com.ixrolio.connectfourplus.lan;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.I18NBundle;
import com.ixrolio.connectfourplus.AndroidPlatform;
import com.ixrolio.connectfourplus.ConnectFourGame;
import com.ixrolio.connectfourplus.NetworkUtils;
import com.ixrolio.connectfourplus.screens.LANScreen;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Handles all communication between phones during a LAN Game
 */
public final class LanThread extends Thread {
    public String macAddress;
    public LANScreen screen;

    private I18NBundle bundle;
    private InputStream input;
    private OutputStream output;
    private Socket socket;
    private ConnectFourGame game;
    private AndroidPlatform activity;
    private volatile int writeAttempts = 0;

    public LanThread(ConnectFourGame game, AndroidPlatform activity, final Socket socket) {
        this.game = game;
        this.activity = activity;

        this.socket = socket;
        bundle = game.bundle;
        macAddress = "MAC";

        try {
            input = socket.getInputStream();
            output = socket.getOutputStream();
        } catch (IOException e) {

        }
    }

    @Override
    public void run() {
        byte[] packet = new byte[100];

        while (! isInterrupted()) {
            try {
                if (input.read(packet, 0, 1) < 0) return; //End of stream: the peer has closed the connection
                //The rest of the message, as long as its first byte says, however the stream splits it
                new DataInputStream(input).readFully(packet, 1, messageLength(packet[0]) - 1);

                if (packet[0] == -19) {//Board event
                    screen.dropPiece(packet[1]);
                } else if (packet[0] == -15) { //replay request
                    screen.setReplay();
                } else if (packet[0] == -20) { //Opponent joined
                    screen.setOpponentJoined();
                    sendPlayerName();
                } else if (packet[0] == -14) { //mac address
                    String mac = readString(packet);
                    if (mac != null) macAddress = mac;
                } else if (packet[0] == -16) { //player name
                    String name = readString(packet);
                    if (name != null) screen.setPlayerName(name);
                } else if (packet[0] == -17) { //game info
                    final byte rows, columns, numInARow, turnTimeLimit; final boolean player1First;
                    rows = packet[1]; columns = packet[2]; numInARow = packet[3]; turnTimeLimit = packet[4]; player1First = packet[5] == 1;

                    activity.dismissDialog2();

                    sendPlayerName();

                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            screen = new LANScreen(game, rows, columns, numInARow, turnTimeLimit, player1First, true);
                            game.setScreen(screen);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    byte[] b = new byte[1];
                                    b[0] = -20;
                                    send(b);
                                }
                            }).start();
                        }
                    });
                } else if (packet[0] == -18) { //socket closed
                    activity.showToast(bundle.get("cancelled"));
                    activity.leaveRoom();
                }

            } catch (IOException e) {
                if (socket != null) Log.d("com.ixrolio.connect4+", "Error during LAN socket read");
                else return;
                //The connection is gone and every later read would fail the same way, so stop reading
                interrupt();
            }
        }
    }

    //Bytes in each message, by its first byte: a move 2, the game info 6, a MAC address 20, a name 100, any other 1
    private static int messageLength(byte code) {
        if (code == -19) return 2;
        if (code == -17) return 6;
        if (code == -14) return 20;
        if (code == -16) return 100;
        return 1;
    }

    //Reads a length-prefixed string from a packet, or null if the length does not fit the packet
    private static String readString(byte[] packet) {
        int length = packet[1];
        if (length < 0 || length > packet.length - 2) return null;
        return new String(packet, 2, length);
    }

    public synchronized void send(final byte[] b){
        writeAttempts++;
        try {
            output.write(b);
            writeAttempts = 0;
        } catch (IOException e) {
            Log.d("com.ixrolio.connect4+", "Error during LAN socket write");

            if (writeAttempts <= 10) send(b);
            else writeAttempts = 0;
        }
    }

    //Players must do this before the game starts
    private void sendPlayerName(){
        byte[] n = game.settings.name.getBytes();
        byte[] packet = new byte[100];
        packet[0] = -16; packet[1] = (byte) n.length;
        for (int i = 0; i < n.length; i++) packet[i + 2] = n[i];
        send(packet);
    }

    //Sends this device's MAC address, or the stored placeholder if it can't be read
    public void sendMacAddress(){
        String mac = NetworkUtils.getMacAddress("wlan0");
        byte[] m;
        if (mac != null) {
            m = mac.getBytes();
        } else {
            Log.d("com.ixrolio.connect4+", "Error getting MAC address: address is null");
            m = macAddress.getBytes();
        }
        byte[] packet = new byte[20];
        packet[0] = -14; packet[1] = (byte) m.length;
        for (int i = 0; i < m.length; i++) packet[i + 2] = m[i];
        send(packet);
    }

    public synchronized void closeSocket(){
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {}
    }
}
