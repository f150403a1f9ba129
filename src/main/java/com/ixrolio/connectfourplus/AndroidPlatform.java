/*
 * Implements the game's AndroidHandler calls with Android dialogs, toasts, share and store intents
 * and analytics, and runs the Bluetooth and LAN multiplayer lobbies. Every dialog and toast is
 * shown from a Runnable posted to handler, so callers on other threads never show views
 * themselves; confirmed yes/no alerts report back on the libGDX thread through
 * Gdx.app.postRunnable. Both lobbies follow the same path: ask for a player name if none is saved,
 * offer host, find and change-name choices, start a listening or connecting worker, and on an open
 * socket hand off to a connection thread. The shared dialog field holds the blocking dialog
 * currently up, so dismissDialog2 can close it when a link opens. openLeaderboard tears down
 * Bluetooth state and leaveRoom tears down LAN state.
 */
package com.ixrolio.connectfourplus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.I18NBundle;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixrolio.connectfourplus.bluetooth.AcceptThread;
import com.ixrolio.connectfourplus.bluetooth.ConnectThread;
import com.ixrolio.connectfourplus.bluetooth.ConnectedThread;
import com.ixrolio.connectfourplus.bluetooth.DeviceListAdapter;
import com.ixrolio.connectfourplus.callbacks.ActionListener;
import com.ixrolio.connectfourplus.callbacks.IntListener;
import com.ixrolio.connectfourplus.lan.AddressListAdapter;
import com.ixrolio.connectfourplus.lan.ConnectTask;
import com.ixrolio.connectfourplus.lan.LanThread;
import com.ixrolio.connectfourplus.lan.ListenThread;

import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class AndroidPlatform implements AndroidHandler {
    /**
     * Store page inserted into the share message built by showProgress.
     */
    private final String storeUrl = "https://play.google.com/store/apps/details?id=com.ixrolio.connectfourplus";
    /**
     * Activity that owns every dialog, intent and broadcast receiver created here.
     */
    AndroidLauncher activity;
    ConnectFourGame game;
    /**
     * Receives the events logged by shareText.
     */
    FirebaseAnalytics analytics;
    /**
     * Localised text for every dialog, copied from the game's bundle in the constructor.
     */
    I18NBundle strings;
    /**
     * Every dialog and toast in this class is built inside a Runnable posted here.
     */
    public Handler handler;
    /**
     * The one blocking dialog currently tracked: a waiting dialog, the device or address list, or
     * a setup dialog from the helper classes. Only one is tracked at a time, and dismissDialog2
     * closes and clears it.
     */
    Dialog dialog;
    /**
     * Set by startGame; it stays null on a device without Bluetooth, which openLeaderboard checks
     * before cancelling discovery.
     */
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Open Bluetooth link created by onBluetoothConnected; sendReliable and getPlayerId use it and
     * need it non-null.
     */
    ConnectedThread bluetoothConnection;
    /**
     * Host-side worker started from the host choice; openLeaderboard cancels and clears it.
     */
    AcceptThread acceptThread;
    /**
     * Receiver for ACTION_FOUND while a device search runs, kept so it can be unregistered exactly
     * once.
     */
    BroadcastReceiver discoveryReceiver;
    /**
     * Open LAN link created by onLanConnected; sendUnreliable and getLocale need it non-null.
     */
    LanThread lanConnection;
    /**
     * LAN host worker; leaveRoom closes its server socket.
     */
    ListenThread lanServerThread;
    /**
     * Client connection attempt started from the address dialog; leaveRoom closes its socket.
     */
    ConnectTask lanConnectTask;
    /**
     * Public so code outside this class can store a Bluetooth connect attempt here;
     * openLeaderboard cancels and clears it.
     */
    public ConnectThread bluetoothTask;

    /**
     * The game's bundle must already be loaded, because strings is copied from it once here and
     * never refreshed.
     */
    public AndroidPlatform(AndroidLauncher activity, ConnectFourGame game, Handler handler, FirebaseAnalytics analytics) {
        this.activity = activity;
        this.game = game;
        this.handler = handler;
        this.analytics = analytics;
        this.strings = game.bundle;
    }

    /**
     * Shows the items as a list. The listener gets the chosen item's text parsed as an int, not
     * its position, so every item must be a decimal integer string or Integer.parseInt throws on
     * click. For items {"4","5","6"}, tapping the second reports 5.
     */
    @Override
    public void showOptionDialog(final IntListener listener, final String title, final String[] items) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        listener.onIndexSelected(Integer.parseInt(items[i]));
                    }
                }).show();
            }
        });
    }

    /**
     * Lets the user pick a value for a numeric EditText from a list and writes the chosen text
     * into it. Picking a run length also raises the row and column fields, so the board can hold a
     * run of that length.
     */
    public void showNumberChoiceDialog(final EditText editText, final String title, final String[] items) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        editText.setText(items[i]);
                        // Only the run-length field triggers the adjustment. Its siblings are
                        // looked up in the same parent, so all three fields must share one
                        // LinearLayout. Example: choosing 5 with rows at 4 and columns at 7 sets
                        // rows to 5 and leaves columns at 7.
                        if (editText.getId() == R.id.editNumInRow) {
                            int numInARow = Integer.parseInt(items[i]);
                            LinearLayout layout = (LinearLayout) editText.getParent();
                            EditText editRows = (EditText) layout.findViewById(R.id.editNumRows);
                            EditText editCols = (EditText) layout.findViewById(R.id.editNumCols);
                            // Both fields must hold integers here or parseInt throws; a value that
                            // is already at least the run length is left alone.
                            if (Integer.parseInt(editRows.getText().toString()) < numInARow) {
                                editRows.setText(items[i]);
                            }
                            if (Integer.parseInt(editCols.getText().toString()) < numInARow) {
                                editCols.setText(items[i]);
                            }
                        }
                    }
                }).show();
            }
        });
    }

    /**
     * Shows the message in a notice dialog whose OK button only closes it; startGame and
     * openAchievements use it for missing Bluetooth and missing Wi-Fi.
     */
    @Override
    public void logEvent(final String status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setTitle(strings.get("notice")).setMessage(status)
                        .setPositiveButton(strings.get("ok"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        }).show();
            }
        });
    }

    /**
     * Asks a yes/no question with the given title; ConfirmRequest explains how a yes reaches the
     * listener.
     */
    @Override
    public void showAlert(final ActionListener request, String title) {
        handler.post(new ConfirmRequest(request, title));
    }

    /**
     * Posts a short toast, so worker threads can call it, as the cancel threads in the setup
     * classes do.
     */
    @Override
    public void showToast(final String title) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, title, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a scores dialog with four tabs: local games, multiplayer, Bluetooth and LAN. Each tab
     * gets its own SimpleAdapter, filled once here, and its button swaps that adapter into the
     * shared ListView, highlighting itself and resetting the other three. The lists are snapshots,
     * so scores recorded while the dialog is open do not appear. The views are inflated on the
     * calling thread, and only the dialog is shown through handler.
     */
    @Override
    public void showScores() {
        // Populate scores list
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View list = inflater.inflate(R.layout.scores, null, false);
        final ListView listView = (ListView) list.findViewById(R.id.list);
        listView.setEmptyView(list.findViewById(R.id.empty_view));
        final Button btnLocalScores = (Button) list.findViewById(R.id.button_scores);
        btnLocalScores.setText(strings.get("localHighScoresTitle"));
        final Button btnMultiplayerScores = (Button) list.findViewById(R.id.button_multiplayer);
        btnMultiplayerScores.setText(strings.get("multiplayerScoresTitle"));
        final Button btnBluetoothScores = (Button) list.findViewById(R.id.button_bluetooth);
        btnBluetoothScores.setText(strings.get("bluetooth_scores_title"));
        final Button btnLanScores = (Button) list.findViewById(R.id.button_lan);
        btnLanScores.setText(strings.get("lan_scores_title"));
        // Highlight colour for the selected tab; the other buttons get the theme's selectable
        // background, resolved below.
        final int buttonBackgroundHighlighted = Color.parseColor("#22000000");
        final TypedValue buttonBackgroundNormal = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, buttonBackgroundNormal, true);

        Settings settings = this.game.settings;
        // scores must have at least ten rows. The CPU rows use indexes 0-2, and the two-player row
        // uses only 1 and 2.
        final int[][] scores = settings.scores;
        // Each map value is an array: element 0 is the display title and elements 1-3 fill
        // score_template. The keys themselves are never shown.
        final HashMap<String, String[]> btlist = settings.bluetoothScores;
        final HashMap<String, String[]> lanlist = settings.lanScores;
        final HashMap<String, String[]> list2 = settings.multiplayerScores;
        HashMap<String, String> IAmP;
        List<HashMap<String, String>> data = new ArrayList<>();
        // Entry 0 is the two-player game, entries 1-9 the CPU levels
        for (int i = 0; i < 10; i++) {
            IAmP = new HashMap<>(2);
            // The two-player row shows two counts through humanLocalScore, unlike the three-count
            // template of the CPU rows.
            if(i == 0) {
                IAmP.put("title", strings.get("twoPlayersTitle"));
                IAmP.put("subtitle", strings.format("humanLocalScore",
                        String.valueOf(scores[0][1]), String.valueOf(scores[0][2])));
                data.add(IAmP);
                continue;
            }
            // Rows are numbered by i, so row 3 is titled with 3 and shows scores[3][0], [1] and
            // [2].
            IAmP.put("title", strings.format("cpuTitle", String.valueOf(i)));
            IAmP.put("subtitle", strings.format("score_template", String.valueOf(scores[i][0]),
                        String.valueOf(scores[i][1]), String.valueOf(scores[i][2])));
            data.add(IAmP);
        }
        final SimpleAdapter adapter1 = new SimpleAdapter(activity, data, android.R.layout.simple_list_item_2,
                new String[] {"title", "subtitle"},
                new int[] {android.R.id.text1, android.R.id.text2});
        // Set new adaptor when local Scores button is clicked
        btnLocalScores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listView.setAdapter(adapter1);
                btnLocalScores.setBackgroundColor(buttonBackgroundHighlighted);
                btnMultiplayerScores.setBackgroundResource(buttonBackgroundNormal.resourceId);
                btnBluetoothScores.setBackgroundResource(buttonBackgroundNormal.resourceId);
                btnLanScores.setBackgroundResource(buttonBackgroundNormal.resourceId);
            }
        });

        // Rows follow the HashMap's iteration order, which is unspecified, so the list is not
        // sorted by name or score.
        Object[] keys = list2.keySet().toArray();
        List<HashMap<String, String>> data2 = new ArrayList<>();
        for (int i = 0; i < list2.size(); i++) {
            HashMap<String, String> alternate = new HashMap<>(2);
            String[] sArray = list2.get(keys[i]);
            alternate.put("title",  sArray[0]);
            alternate.put("subtitle", strings.format("score_template", sArray[1], sArray[2], sArray[3]));
            data2.add(alternate);
        }
        final SimpleAdapter adapter2 = new SimpleAdapter(activity, data2, android.R.layout.simple_list_item_2,
                new String[] {"title", "subtitle"},
                new int[] {android.R.id.text1, android.R.id.text2});
        btnMultiplayerScores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listView.setAdapter(adapter2);
                btnLocalScores.setBackgroundResource(buttonBackgroundNormal.resourceId);
                btnMultiplayerScores.setBackgroundColor(buttonBackgroundHighlighted);
                btnBluetoothScores.setBackgroundResource(buttonBackgroundNormal.resourceId);
                btnLanScores.setBackgroundResource(buttonBackgroundNormal.resourceId);
            }
        });
        // Same row format as the multiplayer tab, filled from the Bluetooth map.
        keys = btlist.keySet().toArray();
        data2 = new ArrayList<>();
        for (int i = 0; i < btlist.size(); i++) {
            HashMap<String, String> alternate = new HashMap<>(2);
            String[] sArray = btlist.get(keys[i]);
            alternate.put("title",  sArray[0]);
            alternate.put("subtitle", strings.format("score_template", sArray[1], sArray[2], sArray[3]));
            data2.add(alternate);
        }
        final SimpleAdapter adapter3 = new SimpleAdapter(activity, data2, android.R.layout.simple_list_item_2,
                new String[] {"title", "subtitle"},
                new int[] {android.R.id.text1, android.R.id.text2});
        btnBluetoothScores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listView.setAdapter(adapter3);
                btnLocalScores.setBackgroundResource(buttonBackgroundNormal.resourceId);
                btnMultiplayerScores.setBackgroundResource(buttonBackgroundNormal.resourceId);
                btnBluetoothScores.setBackgroundColor(buttonBackgroundHighlighted);
                btnLanScores.setBackgroundResource(buttonBackgroundNormal.resourceId);
            }
        });
        // Same again for the LAN map. data2 is rebound before each fill, so each adapter keeps its
        // own list.
        keys = lanlist.keySet().toArray();
        data2 = new ArrayList<>();
        for (int i = 0; i < lanlist.size(); i++) {
            HashMap<String, String> alternate = new HashMap<>(2);
            String[] sArray = lanlist.get(keys[i]);
            alternate.put("title",  sArray[0]);
            alternate.put("subtitle", strings.format("score_template", sArray[1], sArray[2], sArray[3]));
            data2.add(alternate);
        }
        final SimpleAdapter adapter4 = new SimpleAdapter(activity, data2, android.R.layout.simple_list_item_2,
                new String[] {"title", "subtitle"},
                new int[] {android.R.id.text1, android.R.id.text2});
        btnLanScores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listView.setAdapter(adapter4);
                btnLocalScores.setBackgroundResource(buttonBackgroundNormal.resourceId);
                btnMultiplayerScores.setBackgroundResource(buttonBackgroundNormal.resourceId);
                btnBluetoothScores.setBackgroundResource(buttonBackgroundNormal.resourceId);
                btnLanScores.setBackgroundColor(buttonBackgroundHighlighted);
            }
        });

        // Starts on the local tab, so the initial look matches a click on its button.
        listView.setAdapter(adapter1);
        btnLocalScores.setBackgroundColor(buttonBackgroundHighlighted);
        btnMultiplayerScores.setBackgroundResource(buttonBackgroundNormal.resourceId);
        btnBluetoothScores.setBackgroundResource(buttonBackgroundNormal.resourceId);
        btnLanScores.setBackgroundResource(buttonBackgroundNormal.resourceId);

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Display dialog
                new AlertDialog.Builder(activity).setTitle(strings.get("scores"))
                        .setView(list).setPositiveButton(strings.get("ok"), null).show();
            }
        });
    }

    /**
     * Opens the system share chooser with a subject and a message built from the device model and
     * the store page. It runs through handler because it starts an activity.
     */
    @Override
    public void showProgress() {
        Handler handler = this.handler;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, strings.get("shareSubject"));
                // tryItOut receives the model name as its first argument and the store page as its
                // second.
                sendIntent.putExtra(Intent.EXTRA_TEXT, strings.format("tryItOut", Build.MODEL, storeUrl));
                activity.startActivity(Intent.createChooser(sendIntent, strings.get("shareVia")));
            }
        });
    }

    /**
     * Lets the user pick one of five backgrounds in a single-choice list and hands the chosen
     * position to background. Cancel only shows a toast and leaves the setting unchanged.
     */
    @Override
    public void applyBackground(final Background background) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final ListView listView = new ListView(activity);
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // The order matters: positions 0-4 are the indexes stored in settings.background
                // and passed to setBackground, so inserting an entry shifts every saved choice.
                List<HashMap<String, String>> data = new ArrayList<>(5);
                HashMap<String, String> pair;
                pair = new HashMap<>(1);
                pair.put("title", strings.get("wood"));
                data.add(pair);
                pair = new HashMap<>(1);
                pair.put("title", strings.get("beach"));
                data.add(pair);
                pair = new HashMap<>(1);
                pair.put("title", strings.get("space"));
                data.add(pair);
                pair = new HashMap<>(1);
                pair.put("title", strings.get("sky"));
                data.add(pair);
                pair = new HashMap<>(1);
                pair.put("title", strings.get("aurora"));
                data.add(pair);
                listView.setAdapter(new SimpleAdapter(activity, data,
                        android.R.layout.simple_list_item_single_choice,
                        new String[] {"title"}, new int[] {android.R.id.text1}));
                // The saved background is checked first, so pressing OK without a new tap keeps
                // it.
                listView.setItemChecked(game.settings.background, true);
                new AlertDialog.Builder(activity).setTitle(strings.get("background_title"))
                        .setView(listView).setNegativeButton(strings.get("cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showToast(strings.get("cancelled"));
                    }
                }).setPositiveButton(strings.get("ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position is read when OK is pressed, after any tap in the list has
                        // moved the check.
                        int bg = listView.getCheckedItemPosition();
                        background.setBackground(bg);
                    }
                }).show();
            }
        });
    }

    /**
     * Shows the non-cancelable rate-the-app dialog. Each of its three buttons saves a setting and
     * then exits the app through Gdx.app.exit.
     */
    @Override
    public void hideProgress() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setCancelable(false).setTitle(strings.get("rate_app"))
                        .setMessage(strings.get("rate_message"))
                        .setPositiveButton(strings.get("yes"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Saved and flushed first, because the app exits at the end of
                                // this handler.
                                game.settings.markRated().flush();
                                Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                // The market: URI needs a store app. Without one, startActivity
                                // throws ActivityNotFoundException and the web page opens instead.
                                try {
                                    activity.startActivity(goToMarket);
                                } catch (ActivityNotFoundException e) {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id="
                                                    + activity.getPackageName())));
                                }
                                Gdx.app.exit();
                            }
                        }).setNegativeButton(strings.get("later"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Later resets the open counter to 0 instead of marking the app rated.
                        game.settings.setTimesOpened(0).flush();
                        Gdx.app.exit();
                    }
                }).setNeutralButton(strings.get("never"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Never stores the same rated mark as Yes but opens no store page.
                        game.settings.markRated().flush();
                        Gdx.app.exit();
                    }
                }).show();
            }
        });
    }

    /**
     * Only writes the text to the debug log under a fixed tag; nothing is shown on screen.
     */
    @Override
    public void setStatusText(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("com.ixrolio.connect4+", text);
            }
        });
    }

    /**
     * Logs an analytics event named by subject, with value as its single "value" parameter.
     */
    @Override
    public void shareText(final String subject, final String value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bundle params = new Bundle();
                params.putString("value", value);
                analytics.logEvent(subject, params);
            }
        });
    }

    /**
     * Entry to Bluetooth play. With no adapter a notice is shown, with Bluetooth off the system
     * enable request is started, and the name prompt and menu follow only when Bluetooth is on.
     */
    @Override
    public void startGame() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            logEvent(strings.get("no_bluetooth"));
        } else if (!bluetoothAdapter.isEnabled()) {
            Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The answer arrives in the activity's onActivityResult under request code 7575; this
            // method does not continue the flow itself.
            activity.startActivityForResult(enableBTIntent, 7575);
        } else {
            promptForName();
        }
    }

    /**
     * Top-level Bluetooth lobby with three choices: host waits in a progress dialog while
     * AcceptThread listens, find lists paired devices and can search for more, and change name
     * comes back to this menu afterwards.
     */
    public void showBluetoothMenu() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setTitle(strings.get("bluetooth_title"))
                        .setNegativeButton(strings.get("host_server"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The waiting dialog is only posted here, while the accept thread below
                        // starts at once.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDialog progressDialog = new ProgressDialog(activity, 0);
                                progressDialog.setMessage(strings.get("waiting_for_partner"));
                                // Back and outside taps are disabled, so leaving always goes
                                // through Cancel, which stops the accept thread via
                                // openLeaderboard.
                                progressDialog.setCancelable(false);
                                progressDialog.setCanceledOnTouchOutside(false);
                                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, strings.get("cancel"),
                                        new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showToast(strings.get("cancelled"));
                                        openLeaderboard();
                                    }
                                });
                                // A placeholder listener is set so the button exists; its real
                                // action is attached after show().
                                progressDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                                        strings.get("enable_discoverable"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Dummy listener
                                    }
                                });
                                progressDialog.show();
                                // Replaced after show() so the dialog stays open when the button is pressed
                                progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                                        new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent discoverableIntent =
                                                new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                                        // Asks the system to make this device discoverable for 30
                                        // seconds; the result returns to the activity with request
                                        // code 7576.
                                        discoverableIntent.putExtra(
                                                BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 30);
                                        activity.startActivityForResult(discoverableIntent, 7576);
                                    }
                                });
                                // Stored so onBluetoothConnected can close the waiting dialog when
                                // a partner connects.
                                AndroidPlatform.this.dialog = progressDialog;
                            }
                        });
                        // A new accept thread is started on every host choice; openLeaderboard
                        // cancels it and clears the field.
                        acceptThread = new AcceptThread(activity, AndroidPlatform.this, bluetoothAdapter);
                        acceptThread.start();
                    }
                }).setNeutralButton(strings.get("find_server"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                final ArrayList<SparseArray<String>> devices = new ArrayList<>();

                                // Paired devices are listed at once, without a search. Each row
                                // holds the name at key 0 and the hardware address at key 1.
                                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                                if (pairedDevices.size() > 0) {
                                    for (BluetoothDevice device : pairedDevices) {
                                        SparseArray<String> data = new SparseArray<>(2);
                                        data.put(0, device.getName());
                                        data.put(1, device.getAddress());
                                        devices.add(data);
                                    }
                                }
                                // devices is shared with the receiver below, which appends to it,
                                // so the adapter is notified after each append.
                                final DeviceListAdapter adapter = new DeviceListAdapter(activity, AndroidPlatform.this, devices);

                                final ListView listView = new ListView(activity);
                                listView.setAdapter(adapter);
                                // Kept in dialog, so dismissDialog2 closes the list when a
                                // connection opens.
                                dialog = new AlertDialog.Builder(activity)
                                        .setTitle(strings.get("devices_title")).setView(listView)
                                        .setCancelable(false).setNegativeButton(strings.get("cancel"),
                                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showToast(strings.get("cancelled"));
                                        openLeaderboard();
                                    }
                                }).setPositiveButton(strings.get("start_discovery"), null).show();

                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                                        .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Presses during a running search are ignored, so only one
                                        // search and one receiver are active at a time.
                                        if (!bluetoothAdapter.isDiscovering()) {
                                            // A receiver from a search that has ended by itself goes first,
                                            // so found devices are not added twice.
                                            unregisterDiscoveryReceiver();
                                            // Register broadcast receiver
                                            discoveryReceiver = new BroadcastReceiver() {
                                                @Override
                                                public void onReceive(Context context, Intent intent) {
                                                    String action = intent.getAction();
                                                    // Each ACTION_FOUND broadcast adds one row, with the
                                                    // same name and address layout as the paired rows.
                                                    if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                                                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                                                        SparseArray<String> data = new SparseArray<>(2);
                                                        data.put(0, device.getName());
                                                        data.put(1, device.getAddress());
                                                        devices.add(data);
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                }
                                            };
                                            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                                            // Registered before startDiscovery so no early result
                                            // is missed; openLeaderboard unregisters it and
                                            // cancels the search.
                                            activity.registerReceiver(discoveryReceiver, filter);
                                            bluetoothAdapter.startDiscovery();
                                        }
                                    }
                                });
                            }
                        });
                    }
                }).setPositiveButton(strings.get("change_name"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                final EditText editName = new EditText(activity);
                                new AlertDialog.Builder(activity).setTitle(strings.get("enter_name"))
                                        .setView(editName).setCancelable(false)
                                        .setNegativeButton(strings.get("cancel"),
                                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showToast(strings.get("cancelled"));
                                        showBluetoothMenu();
                                    }
                                }).setPositiveButton(strings.get("enter_name"),
                                        new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Names are trimmed first. An empty result counts as a
                                        // cancel, and more than 16 characters is rejected, so "
                                        // P1  " is saved as "P1".
                                        String name = editName.getText().toString().trim();
                                        if (name.length() == 0) {
                                            showToast(strings.get("cancelled"));
                                        } else if (name.length() > 16) {
                                            showToast(strings.format("error_name_length", "16"));
                                        } else {
                                            game.settings.setName(name).flush();
                                            showToast(strings.get("success"));
                                        }
                                        // Reached whatever the outcome, so the user always lands
                                        // back in the Bluetooth menu.
                                        showBluetoothMenu();
                                    }
                                }).show();
                            }
                        });
                    }
                }).show();
            }
        });
    }

    /**
     * Skips straight to the Bluetooth menu when a name is saved, and otherwise asks for one first.
     * A valid name is saved and opens the menu, while cancel or an invalid name ends the flow with
     * a toast.
     */
    public void promptForName() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (game.settings.name != null) {
                    showBluetoothMenu();
                } else {
                    final EditText editName = new EditText(activity);
                    new AlertDialog.Builder(activity).setTitle(strings.get("enter_name"))
                            .setView(editName).setCancelable(false)
                            .setNegativeButton(strings.get("cancel"),
                                    new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showToast(strings.get("cancelled"));
                                }
                            }).setPositiveButton(strings.get("enter_name"),
                                    new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String name = editName.getText().toString().trim();
                                    if (name.length() == 0) {
                                        showToast(strings.get("cancelled"));
                                    } else if (name.length() > 16) {
                                        showToast(strings.format("error_name_length", "16"));
                                    } else {
                                        game.settings.setName(name).flush();
                                        showBluetoothMenu();
                                    }
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * Runnable, posted through handler, that asks a yes/no question. Yes posts request.onConfirm
     * to the libGDX thread, so the listener can change game state without running on the dialog's
     * thread. No does nothing.
     */
    private final class ConfirmRequest implements Runnable {
        ActionListener request;
        private String title;

        private ConfirmRequest(ActionListener request, String title) {
            this.request = request;
            this.title = title;
        }

        public void run() {
            new AlertDialog.Builder(activity).setTitle(title).setPositiveButton(strings.get("yes"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    request.onConfirm();
                                }
                            });
                        }
                    }).setNegativeButton(strings.get("no"), null).show();
        }
    }

    /**
     * Called with an open socket. It closes the waiting or device dialog, then starts the
     * ConnectedThread that later sendReliable calls write through.
     */
    public void onBluetoothConnected(BluetoothSocket socket) {
        dismissDialog2();
        bluetoothConnection = new ConnectedThread(game, this, socket);
        bluetoothConnection.start();
    }

    /**
     * Writes through the open Bluetooth link. Call it only after onBluetoothConnected, because
     * bluetoothConnection is null before that and again after openLeaderboard.
     */
    @Override
    public void sendReliable(byte[] data) {
        bluetoothConnection.write(data);
    }

    /**
     * Closes the tracked dialog if it is still showing and clears the field; calling it again does
     * nothing.
     */
    public void dismissDialog2() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    /**
     * Clearing the field keeps unregisterReceiver from running twice for one receiver, which
     * Android rejects with an IllegalArgumentException.
     */
    public void unregisterDiscoveryReceiver() {
        if (discoveryReceiver != null) {
            activity.unregisterReceiver(discoveryReceiver);
            discoveryReceiver = null;
        }
    }

    /**
     * Identifies the remote player by its Bluetooth hardware address; it needs an open link.
     */
    @Override
    public String getPlayerId() {
        return bluetoothConnection.socket.getRemoteDevice().getAddress();
    }

    /**
     * Tears down every piece of Bluetooth lobby or match state: the tracked dialog, a running
     * search and its receiver, the host accept thread, a connect attempt and the open link. Each
     * field is null-checked and cleared, so calling it again, or with nothing started, does
     * nothing.
     */
    @Override
    public void openLeaderboard() {
        dismissDialog2();
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        unregisterDiscoveryReceiver();
        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }
        if (bluetoothTask != null) {
            bluetoothTask.cancel();
            bluetoothTask = null;
        }
        if (bluetoothConnection != null) {
            bluetoothConnection.interrupt();
            bluetoothConnection.cancel();
            bluetoothConnection = null;
        }
    }

    /**
     * Entry to LAN play. It requires a connected Wi-Fi network, then asks for a name if none is
     * saved and opens the LAN menu. Without Wi-Fi, a notice asks the user to connect.
     */
    @Override
    public void openAchievements() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (wifi.isConnected()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Same name rule as the Bluetooth prompt: trimmed, not empty and at most 16
                    // characters.
                    if (game.settings.name != null) {
                        showLanMenu();
                    } else {
                        final EditText editName = new EditText(activity);
                        new AlertDialog.Builder(activity).setTitle(strings.get("enter_name"))
                                .setView(editName).setCancelable(false)
                                .setNegativeButton(strings.get("cancel"),
                                        new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showToast(strings.get("cancelled"));
                                    }
                                }).setPositiveButton(strings.get("enter_name"),
                                        new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String name = editName.getText().toString().trim();
                                        if (name.length() == 0) {
                                            showToast(strings.get("cancelled"));
                                        } else if (name.length() > 16) {
                                            showToast(strings.format("error_name_length", "16"));
                                        } else {
                                            game.settings.setName(name).flush();
                                            showLanMenu();
                                        }
                                    }
                                }).show();
                    }
                }
            });
        } else {
            logEvent(strings.get("connect_to_network"));
        }
    }

    /**
     * LAN lobby mirroring the Bluetooth one. Host shows this device's chosen address and waits
     * while ListenThread listens, find lets the user type or pick a saved address and connect, and
     * change name comes back here.
     */
    public void showLanMenu() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setTitle(strings.get("lan_title"))
                        .setNegativeButton(strings.get("host_server"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String ipAddress = null;
                        // The lookup with true is tried first, and the one with false only when it
                        // finds nothing.
                        ArrayList<String> addresses = NetworkUtils.getIpAddresses(true);
                        if (addresses.isEmpty()) {
                            addresses = NetworkUtils.getIpAddresses(false);
                        }
                        // With no address at all, no partner could reach this host.
                        if (addresses.isEmpty()) {
                            logEvent(strings.get("connect_to_network"));
                            return;
                        }
                        // Prefer the last 192.168.x.x address, else the first one found
                        for (String address : addresses) {
                            setStatusText("Found address: " + address);
                            // Every candidate is logged. With two matching addresses the later one
                            // wins, because the loop keeps overwriting ipAddress.
                            if (address.contains("192.168.")) {
                                ipAddress = address;
                            }
                        }

                        // No address matched, so the first one in the list is shown.
                        if (ipAddress == null) {
                            ipAddress = addresses.get(0);
                        }
                        final String goodAddr = ipAddress;
                        // The address chosen above is shown in the waiting dialog, so the partner
                        // can see which address to enter.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDialog progressDialog = new ProgressDialog(activity, 0);
                                progressDialog.setMessage(strings.format("waiting_partner_address", goodAddr));
                                progressDialog.setCancelable(false);
                                progressDialog.setCanceledOnTouchOutside(false);
                                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, strings.get("cancel"),
                                        new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showToast(strings.get("cancelled"));
                                        leaveRoom();
                                    }
                                });
                                progressDialog.show();
                                AndroidPlatform.this.dialog = progressDialog;
                            }
                        });
                        // Listening starts on this thread while the dialog is still being posted;
                        // leaveRoom closes its server socket.
                        lanServerThread = new ListenThread(AndroidPlatform.this);
                        lanServerThread.start();
                    }
                }).setNeutralButton(strings.get("find_server"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.lan_addresses_layout, null);
                                final ListView listView = (ListView) linearLayout.findViewById(R.id.list);
                                final EditText addressInput = (EditText) linearLayout.findViewById(R.id.editText);
                                // Pre-filled with the last address tried, which the Enter handler
                                // saves.
                                addressInput.setText(game.settings.lanAddress);

                                // The adapter is given addressInput along with the saved
                                // addresses.
                                AddressListAdapter adapter = new AddressListAdapter(activity, game.settings.addresses, addressInput);
                                listView.setAdapter(adapter);
                                dialog = new AlertDialog.Builder(activity).setTitle(strings.get("enter_ip_title"))
                                    .setView(linearLayout).setCancelable(false)
                                    .setNegativeButton(strings.get("cancel"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            showToast(strings.get("cancelled"));
                                            leaveRoom();
                                        }
                                    }).setPositiveButton(strings.get("enter"), null).show();
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                showToast(strings.get("connecting"));
                                                Settings settings = game.settings;
                                                // The typed address is saved and flushed before
                                                // connecting, so it is pre-filled next time even if
                                                // the attempt fails.
                                                settings.lanAddress = addressInput.getText().toString();
                                                settings.prefs.putString("lanAddress", settings.lanAddress);
                                                settings.flush();
                                                // The dialog stays open during the attempt because
                                                // this listener replaces the default one;
                                                // onLanConnected closes it when a socket arrives.
                                                // Each press starts a new ConnectTask, and
                                                // lanConnectTask keeps only the latest one.
                                                lanConnectTask = (ConnectTask) new ConnectTask(game, AndroidPlatform.this)
                                                        .execute(addressInput.getText().toString());
                                            }
                                        });
                            }
                        });
                    }
                }).setPositiveButton(strings.get("change_name"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                final EditText editName = new EditText(activity);
                                new AlertDialog.Builder(activity).setTitle(strings.get("enter_name"))
                                        .setView(editName).setCancelable(false)
                                        .setNegativeButton(strings.get("cancel"),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        showToast(strings.get("cancelled"));
                                                        showLanMenu();
                                                    }
                                                }).setPositiveButton(strings.get("enter_name"),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Same trimmed 1-16 character rule as the other name
                                                // prompts; the accepted value is saved as the player
                                                // name.
                                                String address = editName.getText().toString().trim();
                                                if (address.length() == 0) {
                                                    showToast(strings.get("cancelled"));
                                                } else if (address.length() > 16) {
                                                    showToast(strings.format("error_name_length", "16"));
                                                } else {
                                                    game.settings.setName(address).flush();
                                                    showToast(strings.get("success"));
                                                }
                                                showLanMenu();
                                            }
                                        }).show();
                            }
                        });
                    }
                }).show();
            }
        });
    }

    /**
     * Closes the tracked dialog and starts the LanThread that sendUnreliable and getLocale rely
     * on.
     */
    public void onLanConnected(Socket socket) {
        dismissDialog2();
        lanConnection = new LanThread(game, this, socket);
        lanConnection.start();
    }

    /**
     * Sends over the LAN link; it requires onLanConnected to have run, with no leaveRoom since.
     */
    @Override
    public void sendUnreliable(byte[] data) {
        lanConnection.send(data);
    }

    /**
     * Returns the macAddress value held by the LAN link; it needs an open link.
     */
    @Override
    public String getLocale() {
        return lanConnection.macAddress;
    }

    /**
     * LAN counterpart of openLeaderboard. It closes the tracked dialog, the host's server socket,
     * a pending connect attempt and the open link, clearing each field so repeated calls do
     * nothing.
     */
    @Override
    public void leaveRoom() {
        dismissDialog2();
        if (lanServerThread != null) {
            lanServerThread.closeServerSocket();
            lanServerThread = null;
        }
        if (lanConnectTask != null) {
            lanConnectTask.closeSocket();
            lanConnectTask = null;
        }
        if (lanConnection != null) {
            lanConnection.interrupt();
            lanConnection.closeSocket();
            lanConnection = null;
        }
    }
}
