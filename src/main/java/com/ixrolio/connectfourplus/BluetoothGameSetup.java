/*
 * Runnable that shows the Bluetooth match-settings dialog, pre-filled from the saved multiplayer
 * settings and tracked in platform.dialog. Start saves the chosen run length, board size, move
 * time and who moves first. Then, on the libGDX thread, it opens a BluetoothScreen, attaches it to
 * the open link and sends the settings to the partner. Cancel sends the cancel byte and tears
 * Bluetooth state down with openLeaderboard. An open Bluetooth link is required, since both
 * buttons write through sendReliable.
 */
package com.ixrolio.connectfourplus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;
import com.ixrolio.connectfourplus.screens.BluetoothScreen;

public final class BluetoothGameSetup implements Runnable {
    final AndroidPlatform platform;

    public BluetoothGameSetup(AndroidPlatform platform) {
        this.platform = platform;
    }

    public void run() {
        LayoutInflater inflater = (LayoutInflater) platform.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ScrollView scrollView = (ScrollView) inflater.inflate(R.layout.game_settings, null);
        final EditText editNumInRow = (EditText) scrollView.findViewById(R.id.editNumInRow);
        final EditText editNumRows = (EditText) scrollView.findViewById(R.id.editNumRows);
        final EditText editNumCols = (EditText) scrollView.findViewById(R.id.editNumCols);
        final EditText editTime = (EditText) scrollView.findViewById(R.id.editTime);
        final RadioButton radioButton1 = (RadioButton) scrollView.findViewById(R.id.radMeFirst);
        final RadioButton radioButton2 = (RadioButton) scrollView.findViewById(R.id.radYouFirst);
        ((TextView) scrollView.findViewById(R.id.txtNumInRow)).setText(platform.strings.get("numInARow"));
        editNumInRow.setText(String.valueOf(platform.game.settings.multiplayerNumInARow));
        ((TextView) scrollView.findViewById(R.id.txtNumRows)).setText(platform.strings.get("numRows"));
        editNumRows.setText(String.valueOf(platform.game.settings.multiplayerRows));
        ((TextView) scrollView.findViewById(R.id.txtNumCols)).setText(platform.strings.get("numCols"));
        editNumCols.setText(String.valueOf(platform.game.settings.multiplayerCols));
        ((TextView) scrollView.findViewById(R.id.txtTime)).setText(platform.strings.get("time_per_move"));
        editTime.setText(String.valueOf(platform.game.settings.multiplayerTime));
        radioButton1.setText(platform.strings.get("me_first"));
        radioButton2.setText(platform.strings.get("you_first"));
        // multiplayerFirst 0 checks the radio for this player moving first.
        if (platform.game.settings.multiplayerFirst == 0) {
            radioButton1.setChecked(true);
        } else {
            radioButton2.setChecked(true);
        }
        platform.dialog = new AlertDialog.Builder(platform.activity).setTitle(platform.strings.get("game_settings"))
                .setView(scrollView).setCancelable(false).setNegativeButton(platform.strings.get("cancel"),
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The send and the teardown run on a new thread, which keeps the socket
                        // write off the dialog's thread.
                        new Thread(new Runnable() {
                            public void run() {
                                // -18 is the cancel message
                                platform.sendReliable(new byte[]{-18});
                                platform.showToast(platform.strings.get("cancelled"));
                                platform.openLeaderboard();
                            }
                        }).start();
                    }
                }).setPositiveButton(platform.strings.get("start_match"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Each field must hold an integer or parseInt throws. The cast keeps only
                        // the low 8 bits, so a value arrives unchanged only within -128..127; 130,
                        // for example, becomes -126.
                        final byte numInRow = (byte) Integer.parseInt(editNumInRow.getText().toString());
                        final byte rows = (byte) Integer.parseInt(editNumRows.getText().toString());
                        final byte cols = (byte) Integer.parseInt(editNumCols.getText().toString());
                        final byte time = (byte) Integer.parseInt(editTime.getText().toString());
                        // 0 when this player moves first, matching the saved multiplayerFirst
                        // convention and the last byte sent.
                        final int firstFlag = radioButton1.isChecked() ? 0 : 1;
                        platform.game.settings.setMultiplayerNumInARow(numInRow).setMultiplayerRows(rows)
                                .setMultiplayerCols(cols).setMultiplayerTime(time).setMultiplayerFirst(firstFlag)
                                .flush();
                        Gdx.app.postRunnable(new Runnable() {
                            public void run() {
                                platform.dismissDialog2();
                                final BluetoothScreen screen = new BluetoothScreen(platform.game,
                                        numInRow, rows, cols, time, radioButton1.isChecked(), false);
                                // Attached before setScreen and before the settings are sent, so
                                // the link holds the screen before the partner can answer.
                                platform.bluetoothConnection.screen = screen;
                                platform.game.setScreen(screen);
                                // The write is again moved off the libGDX thread.
                                new Thread(new Runnable() {
                                    public void run() {
                                        // -17 followed by the match settings
                                        byte[] data = {-17, numInRow, rows, cols, time, (byte) firstFlag};
                                        platform.sendReliable(data);
                                    }
                                }).start();
                            }
                        });
                    }
                }).show();
    }
}
