/*
 * Opens a client connection to a host on port 56588 in the background, then reports on the UI
 * thread. When it succeeds it saves the address, shows a success toast, gives the socket to the
 * activity and posts LanGameWait. When it fails it shows a failure toast and closes whatever
 * socket there is.
 */
package com.ixrolio.connectfourplus.lan;

import android.os.AsyncTask;
import android.util.Log;

import com.ixrolio.connectfourplus.AndroidPlatform;
import com.ixrolio.connectfourplus.LanGameWait;
import com.ixrolio.connectfourplus.ConnectFourGame;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public final class ConnectTask extends AsyncTask {
    private Socket socket;
    private AndroidPlatform activity;
    private ConnectFourGame game;
    private String address;

    public ConnectTask(ConnectFourGame game, AndroidPlatform activity){
        this.game = game;
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The first argument of execute must be the host address string.
        return connect((String) objects[0]);
    }

    private Void connect(String... strings){
        address = strings[0];

        try {
            // Blocks until connected or failed, with no timeout set here, which is why it runs in
            // the background.
            socket = new Socket(address, 56588);
        } catch (UnknownHostException e) {
            Log.d("com.ixrolio.connect4+", "Server socket unknown host exception");
        } catch (IOException e) {
            Log.d("com.ixrolio.connect4+", "Server socket returned null");
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object newClient) {
        // Success is judged by the socket, not by the result, which connect always returns as
        // null.
        if (socket != null && socket.isConnected()){
            game.settings.addAddress(address);
            activity.showToast(game.bundle.get("success"));
            activity.onLanConnected(socket);
            activity.handler.post(new LanGameWait(activity));
        } else {
            activity.showToast(game.bundle.get("unableToConnect"));
            closeSocket();
        }
    }

    /**
     * Synchronized so two callers cannot close the same socket twice; it is set to null
     * afterwards, so any later call does nothing.
     */
    public synchronized void closeSocket(){
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
        }
    }
}
