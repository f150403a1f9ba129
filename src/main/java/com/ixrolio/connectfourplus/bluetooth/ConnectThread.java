package com.ixrolio.connectfourplus.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.ixrolio.connectfourplus.AndroidPlatform;
import com.ixrolio.connectfourplus.BluetoothGameWait;

import java.io.IOException;
import java.util.UUID;

// Client (initiating) side of a connection
public final class ConnectThread extends Thread {

    private BluetoothSocket socket;
    private BluetoothAdapter adapter;
    private AndroidPlatform activity;


    public ConnectThread(AndroidPlatform activity, BluetoothAdapter adapter, String address) {
        this.activity = activity;
        this.adapter = adapter;

        try {
            BluetoothDevice current = adapter.getRemoteDevice(address);
            socket = current.createRfcommSocketToServiceRecord(UUID.fromString("bf6e8e3c-7a7b-4564-8eea-2cbb6f46b992"));
        } catch (IOException e) {}
    }

    @Override
    public final void run() {
        // Cancel discovery before connecting
        if (adapter.isDiscovering()) adapter.cancelDiscovery();
        // No socket: creating it failed (the adapter is off, say) or the attempt was cancelled
        if (socket == null) return;
        try {
            socket.connect();
        } catch(IOException e) {
            cancel(); // Connection failed
            return;
        }
        // Hand the connected socket over to the activity
        activity.onBluetoothConnected(socket);
        // Use a handler to get back on the ui thread
        activity.handler.post(new Runnable() {
            @Override
            public final void run() {
                new BluetoothGameWait(activity).run();
                activity.unregisterDiscoveryReceiver();
            }
        });

    }

    // Attempts to kill the connection
    public final synchronized void cancel() {
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch(IOException e) {}
    }
}
