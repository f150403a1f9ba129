/*
 * Runnable showing the waiting dialog for the LAN player who does not choose the settings, the LAN
 * mirror of the Bluetooth wait. Its Cancel sends the cancel byte with sendUnreliable and then runs
 * leaveRoom. After the dialog is shown and stored in platform.dialog, a new thread calls
 * sendMacAddress on the LAN link.
 */
package com.ixrolio.connectfourplus;

import android.app.ProgressDialog;
import android.content.DialogInterface;

public final class LanGameWait implements Runnable {
    final AndroidPlatform platform;

    public LanGameWait(AndroidPlatform platform) {
        this.platform = platform;
    }

    public void run() {
        ProgressDialog progressDialog = new ProgressDialog(platform.activity, 0);
        progressDialog.setMessage(platform.strings.get("waiting_for_creation"));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, platform.strings.get("cancel"),
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new Thread(new Runnable() {
                    public void run() {
                        platform.sendUnreliable(new byte[]{-18});
                        platform.showToast(platform.strings.get("cancelled"));
                        platform.leaveRoom();
                    }
                }).start();
            }
        });
        progressDialog.show();
        platform.dialog = progressDialog;

        // Runs after the dialog is stored, on its own thread so the socket write stays off the
        // dialog's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                platform.lanConnection.sendMacAddress();
            }
        }).start();
    }
}
