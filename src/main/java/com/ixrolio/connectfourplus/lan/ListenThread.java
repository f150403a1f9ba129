/*
 * Hosts a LAN game by binding port 56588 when it is built and then accepting one connection on its
 * own thread. The accepted socket goes to the activity, and LanGameSetup is posted to the
 * activity's handler. After one connection or a failure the server socket is closed.
 */
package com.ixrolio.connectfourplus.lan;

import android.util.Log;

import com.ixrolio.connectfourplus.AndroidPlatform;
import com.ixrolio.connectfourplus.LanGameSetup;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * ListenThread waits for a single incoming LAN connection
 */
public final class ListenThread extends Thread {
    private ServerSocket serverSocket;
    private AndroidPlatform activity;

    public ListenThread(AndroidPlatform activity) {
        this.activity = activity;

        try {
            // Binding here holds the port from construction on, even before the thread starts.
            serverSocket = new ServerSocket(56588);
        } catch (IOException e) {
            Log.d("com.ixrolio.connect4+", "Error creating server socket");
        }
    }

    @Override
    public void run() {
        Socket s;

        // No server socket: opening it failed (the port is taken, say) or hosting was cancelled
        if (serverSocket == null) return;

        try {
            // Blocks until one peer connects; closing the server socket from another thread makes
            // this throw, which ends the thread.
            s = serverSocket.accept();
        } catch (IOException e) {
            closeServerSocket();
            return;
        }

        if (s != null){
            activity.onLanConnected(s);
            activity.handler.post(new LanGameSetup(activity));
        }

        // Only one connection is accepted, and closing frees the port for the next host.
        closeServerSocket();
    }

    /**
     * Synchronized and null-checked, so both this thread and a cancelling caller can call it
     * safely.
     */
    public synchronized void closeServerSocket(){
        try {
            if (serverSocket != null) {
                serverSocket.close();
                serverSocket = null;
            }
        } catch (IOException e) {}
    }
}
