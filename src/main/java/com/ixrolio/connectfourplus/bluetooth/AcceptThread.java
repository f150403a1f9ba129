/*
 * Waits on a background thread for one incoming Bluetooth RFCOMM connection on a fixed service
 * UUID, the same one ConnectThread dials. The constructor opens the server socket; if that fails
 * the field stays null and run returns at once. On a connection, the socket goes to
 * AndroidPlatform and the game setup is posted to the UI handler. cancel closes the server socket
 * afterwards, so only one client is ever accepted.
 */
package com.ixrolio.connectfourplus.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.ixrolio.connectfourplus.AndroidPlatform;
import com.ixrolio.connectfourplus.BluetoothGameSetup;
import com.ixrolio.connectfourplus.R;

import java.io.IOException;
import java.util.UUID;

// Server (responding) side of a connection
public final class AcceptThread extends Thread {

    private BluetoothServerSocket serverSocket;
    private AndroidPlatform activity;


    public AcceptThread(Activity launcher, AndroidPlatform activity, BluetoothAdapter adapter) {
        this.activity = activity;

        try {
            // The service record is named after the app_name string resource.
            serverSocket = adapter.listenUsingRfcommWithServiceRecord(launcher.getString(R.string.app_name),
                    UUID.fromString("bf6e8e3c-7a7b-4564-8eea-2cbb6f46b992"));

        } catch (IOException e) {}

    }

    @Override
    public final void run() {
        BluetoothSocket socket = null;

        // No server socket: opening it failed (the adapter is off, say) or the wait was cancelled
        if (serverSocket == null) return;

        try {
            // accept blocks until a client connects, or until cancel closes the socket from
            // another thread, which throws here.
            socket = serverSocket.accept();
        } catch (IOException e) {
            cancel();
            return;
        }

        if (socket != null) {
            // The socket is handed over on this background thread, before the dialog work is
            // queued for the UI thread.
            activity.onBluetoothConnected(socket);
            activity.handler.post(new Runnable() {
                @Override
                public final void run() {
                    new BluetoothGameSetup(activity).run();
                    activity.unregisterDiscoveryReceiver();
                }
            });

        }

        // Even if null, shut down anyway
        cancel();

    }

    // Attempts to terminate the server
    public final synchronized void cancel() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
                serverSocket = null;
            }
        } catch(IOException e) {}
    }
}
