/*
 * Runnable showing the non-cancelable progress dialog a player sees while the partner picks the
 * match settings. It is stored in platform.dialog, so dismissDialog2 can close it. The only way
 * out is Cancel, which sends the -18 cancel byte from a new thread, shows a toast and runs
 * openLeaderboard.
 */
package com.ixrolio.connectfourplus;

import android.app.ProgressDialog;
import android.content.DialogInterface;

public final class BluetoothGameWait implements Runnable {
    final AndroidPlatform platform;

    public BluetoothGameWait(AndroidPlatform platform) {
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
                        platform.sendReliable(new byte[]{-18});
                        platform.showToast(platform.strings.get("cancelled"));
                        platform.openLeaderboard();
                    }
                }).start();
            }
        });
        progressDialog.show();
        platform.dialog = progressDialog;
    }
}
