/*
 * Android activity that hosts the libGDX game view with a bottom banner and connects platform
 * events to the shared game. onCreate wires ConnectFourGame to an AndroidPlatform and a
 * MultiplayerManager, which share one Handler and the game's string bundle. Results of launched
 * activities come back through onActivityResult, where each request code drives one step of the
 * multiplayer flow: sign-in, room creation, the waiting room and invitations. The lifecycle
 * callbacks pause and resume the CPU opponent and the ad timers. When the activity stops, a
 * signed-in player leaves any active room.
 */
package com.ixrolio.connectfourplus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.Gdx;
import com.google.android.gms.ads.d;
import com.google.android.gms.ads.e;
import com.google.android.gms.auth.api.signin.internal.o;
import com.google.android.gms.common.internal.am;
import com.google.android.gms.games.multiplayer.realtime.f;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixrolio.connectfourplus.screens.CPUScreen;

import java.util.ArrayList;

public class AndroidLauncher extends AndroidApplication {

    e adView;
    com.google.android.gms.ads.h interstitialAd;
    private MultiplayerManager multiplayer;
    private AndroidPlatform dialogs;
    private ConnectFourGame game;
    private Handler handler;
    /**
     * Built once in onCreate and reused for the banner and for every interstitial load.
     */
    private com.google.android.gms.ads.c_2 adRequest;
    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before content is set, and setContentView only happens at
        // the end of this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        analytics = FirebaseAnalytics.getInstance(this);

        AndroidApplicationConfiguration paper = new AndroidApplicationConfiguration();
        paper.useAccelerometer = false;
        paper.useCompass = false;
        game = new ConnectFourGame();
        // initializeForView only wraps the game in a view, which is placed into the layout at the
        // end of this method.
        View gameView = initializeForView(game, paper);

        // Loading here lets AndroidPlatform and onActivityResult read strings before create()
        // runs; create() calls loadBundle again, and its null check keeps this instance.
        game.loadBundle();

        handler = new Handler();

        dialogs = new AndroidPlatform(this, game, handler, analytics);

        multiplayer = new MultiplayerManager(this, game, dialogs, handler);
        // ConnectFourGame.create throws unless googleApi and androidHandler are both set, so these
        // assignments must stay ahead of the game starting.
        game.googleApi = multiplayer;
        game.androidHandler = dialogs;

        adRequest = new com.google.android.gms.ads.c_2.a()
                .a("B3EEABB8EE11C2BE770B684D95219ECB")
                .a("CFF0DFFE1F3CFA2B2E9F4D2365BF3FF8").a();
        
        interstitialAd = new com.google.android.gms.ads.h(this);
        interstitialAd.a(getResources().getString(R.string.interstitial));
        // The listener reissues a load with the same adRequest whenever its c() is called, and the
        // call below starts the first load.
        interstitialAd.a(new com.google.android.gms.ads.a_2() {
            @Override
            public final void c() {
                interstitialAd.a(adRequest);
            }
        });
        interstitialAd.a(adRequest);
        
        adView = new e(this);
        adView.setAdSize(d.g);
        adView.setAdUnitId(getResources().getString(R.string.bottom_banner));
        adView.a(adRequest);

        // The banner spans the full width, aligned to the bottom edge, and is added after the game
        // view so it draws on top of it.
        LayoutParams bannerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        RelativeLayout layout = new RelativeLayout(this);
        layout.addView(gameView);
        layout.addView(adView, bannerParams);
        setContentView(layout);
    }

    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);

        // Request 5000 carries a sign-in result. Success hands invitationCallback to the games
        // client and stores loginOnStart as true; failure stores false. settings is null-checked
        // because it only exists once create() has run.
        if (request == 5000) {
            com.google.android.gms.auth.api.signin.d result = com.google.android.gms.auth.api.a_2.h.a(data);
            if (result.a.b()) {
                Log.d("com.example.connect4+", "Successfully signed in");
                com.google.android.gms.games.d_2.b(
                        AndroidLauncher.this,
                        o.a(AndroidLauncher.this).b()).a(
                        multiplayer.invitationCallback);
                if (game.settings != null) {
                    game.settings.setLoginOnStart(true).flush();
                }
            } else {
                Log.d("com.example.connect4+", "Unable to sign in "
                        + result.a.toString());
                if (game.settings != null) {
                    game.settings.setLoginOnStart(false).flush();
                }
            }
        } else if (request == 5001) {
            // Request 5001 returns the chosen opponents, and any result other than RESULT_OK drops
            // the pending room.
            if (response != Activity.RESULT_OK) {
                multiplayer.resetRoom();
                return;
            }

            final ArrayList<String> invitees = data
                    .getStringArrayListExtra("players");

            int minAutoMatchPlayers = data.getIntExtra(
                    "min_automatch_players", 0);

            int maxAutoMatchPlayers = data.getIntExtra(
                    "max_automatch_players", 0);
            
            // Every invitee id goes into a fresh config builder, and automatch criteria are added
            // only when the minimum is above 0, so a minimum of 0 sets none.
            f.a rtmConfigBuilder = multiplayer.createRoomConfig();
            am.a(invitees);
            rtmConfigBuilder.i.addAll(invitees);

            if (minAutoMatchPlayers > 0) {
                rtmConfigBuilder.j = f.a(
                        minAutoMatchPlayers, maxAutoMatchPlayers, 0);
            }

            f roomConfig = rtmConfigBuilder.a();
            multiplayer.roomConfig = roomConfig;
            multiplayer.createRoom();
        } else if (request == 5002) {
            // Request 5002: RESULT_OK only logs, while a cancel and response 10005 both leave and
            // reset the room. Every outcome, including codes not listed, ends with
            // resetWaitingRoom.
            if (response == Activity.RESULT_OK) {

                Log.d("com.example.connect4+", "Waiting room: Ready to start match.");
            } else if (response == Activity.RESULT_CANCELED) {
                Log.d("com.example.connect4+", "Waiting room: Cancelled.");
                multiplayer.leaveRoom();
                multiplayer.resetRoom();
            } else if (response == 10005) {
                Log.d("com.example.connect4+", "Waiting room: Left room.");
                multiplayer.leaveRoom();
                multiplayer.resetRoom();
            }

            multiplayer.resetWaitingRoom();

        } else if (request == 5003) {

            // Request 5003 clears busy before the result is checked, so a cancelled dialog also
            // releases it.
            multiplayer.busy = false;
            if (response != Activity.RESULT_OK) {
                multiplayer.resetRoom();
                return;
            }

            Bundle extras = data.getExtras();
            com.google.android.gms.games.multiplayer.a_2 invitation = extras.getParcelable("invitation");

            // With no invitation parcel in the extras, nothing is joined and the room is not
            // reset.
            if (invitation != null) {
                f.a rtmConfigBuilder = multiplayer.createRoomConfig();
                rtmConfigBuilder.a(invitation.c());
                f roomConfig = rtmConfigBuilder.a();
                
                multiplayer.roomConfig = roomConfig;
                
                multiplayer.joinRoom();
            }
        } else if (request == 5004) {
            // Request 5004 only clears busy, whatever the response.
            multiplayer.busy = false;
        } else if (request == 7575) {
            // Request 7575 asks for a name on RESULT_OK and otherwise shows the bundle's cancelled
            // text.
            if (response == Activity.RESULT_OK) {
                dialogs.promptForName();
            } else {
                dialogs.showToast(game.bundle.get("cancelled"));
            }
            
        }
    }

    /**
     * Offers a list of allowed values for the tapped settings field; the in-a-row field is looked
     * up as a sibling inside the tapped view's LinearLayout parent.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editNumCols:
                LinearLayout parent = (LinearLayout) v.getParent();
                int minIndex = R.id.editNumInRow;
                // Choices run from the current in-a-row value up to 16. With 4 entered, the array
                // has 16 - 4 + 1 = 13 slots, filled with "4" to "16". parseInt throws if the field
                // does not hold an integer.
                int minRows = Integer.parseInt(((EditText) parent.findViewById(minIndex)).getText().toString());
                String[] colChoices = new String[16 - minRows + 1];

                int colVal = minRows;
                int i = 0;
                while (colVal <= 16) {
                    colChoices[i] = String.valueOf(colVal);
                    i++;
                    colVal++;
                }
                dialogs.showNumberChoiceDialog((EditText) v, game.bundle.get("enterNumCols"), colChoices);
                break;
            case R.id.editNumRows:
                LinearLayout parent1 = (LinearLayout) v.getParent();
                int index1 = R.id.editNumInRow;
                // Rows use the same range as columns, so this dialog never offers fewer rows than
                // the in-a-row length.
                int minRow1 = Integer.parseInt(((EditText) parent1.findViewById(index1)).getText().toString());
                String[] rowChoices = new String[16 - minRow1 + 1];

                int rowVal = minRow1;
                int i1 = 0;
                while (rowVal <= 16) {
                    rowChoices[i1] = String.valueOf(rowVal);
                    i1++;
                    rowVal++;
                }
                dialogs.showNumberChoiceDialog((EditText) v, game.bundle.get("enterNumRows"), rowChoices);
                break;
            case R.id.editNumInRow:
                // The in-a-row length is limited to 4 to 8, which gives five entries.
                String[] choices = new String[5];

                int i2 = 4;
                int j = 0;
                while (i2 <= 8) {
                    choices[j] = String.valueOf(i2);
                    j++;
                    i2++;
                }
                dialogs.showNumberChoiceDialog((EditText) v, game.bundle.get("enterNumInARow"), choices);
                break;
            case R.id.editTime:
                String[] timeChoices = {"0", "15", "30", "45", "60"};

                dialogs.showNumberChoiceDialog((EditText) v, game.bundle.get("enter_time_per_move"), timeChoices);

                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // When signed in, invitationCallback is passed to the games client each time the activity
        // starts; onStop passes it to the matching b(...) call.
        if (multiplayer.isSignedIn()) {
            com.google.android.gms.games.d_2.b(this, o.a(this).b()).a(multiplayer.invitationCallback);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (game.getScreen() instanceof CPUScreen) {
            ((CPUScreen) game.getScreen()).cpuAi.paused = false;
        }
        
        if (adView != null) {
            // WebView timers are shared by every WebView in the process, so a throwaway instance
            // is enough to resume them for the ad view.
            WebView wv = new WebView(this);
            wv.resumeTimers();
            adView.a();
        }
    }

    
    @Override
    public void onPause() {
        // This reverses the order used in onResume: the ad view first, then the timers, then
        // super.
        if (adView != null) {
            adView.b();
            WebView wv = new WebView(this);
            wv.pauseTimers();
        }
        super.onPause();
    }
    
    @Override
    public void onDestroy() {
        // The CPU is stopped outright here, unlike onStop, which only pauses it.
        if (game.getScreen() instanceof CPUScreen) {
            ((CPUScreen) game.getScreen()).stopCpu();
        }
        if (adView != null) {
            adView.c();
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        
        // The paused flag is cleared again in onResume, so a stop and restart lets the CPU carry
        // on.
        if (game.getScreen() instanceof CPUScreen) {
            ((CPUScreen) game.getScreen()).cpuAi.paused = true;
        }

        if (multiplayer.isSignedIn()) {
            // A live room or CPU game is abandoned on stop. The screen change is posted with
            // postRunnable so that it runs on the libGDX render thread, not the Android UI thread.
            if ((multiplayer.room != null) || multiplayer.usingCpu) {
                multiplayer.leaveRoom();
                multiplayer.resetRoom();

                Gdx.app.postRunnable(new ScreenToggleTask(multiplayer));
            }

            com.google.android.gms.games.d_2.b(this, o.a(this).b()).b(multiplayer.invitationCallback);

        }

        super.onStop();

    }
}
