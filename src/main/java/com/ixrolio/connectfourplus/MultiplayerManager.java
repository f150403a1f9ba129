/*
 * Connects the game to sign-in, achievements, leaderboards, ads and two-player real-time rooms,
 * and falls back to a computer opponent when nobody joins in time. Quick match or an accepted
 * invitation builds a room config wired to three listeners. Room callbacks show a waiting dialog
 * with a timeout, and the status listener starts the match once two participants are present;
 * startMatch then picks the decider by sorting participant ids. Players exchange two-byte
 * messages, sent one at a time through messageQueue under queueLock. Android UI work goes through
 * handler and game-side work through Gdx.app.postRunnable, while resetRoom returns all room state
 * to idle.
 */
package com.ixrolio.connectfourplus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.o;
import com.google.android.gms.common.api.internal.bh;
import com.google.android.gms.common.internal.ag;
import com.google.android.gms.games.ab;
import com.google.android.gms.games.ad;
import com.google.android.gms.games.af;
import com.google.android.gms.games.ah;
import com.google.android.gms.games.ai;
import com.google.android.gms.games.aj;
import com.google.android.gms.games.ak;
import com.google.android.gms.games.an;
import com.google.android.gms.games.bn;
import com.google.android.gms.games.bo;
import com.google.android.gms.games.k;
import com.google.android.gms.games.multiplayer.c;
import com.google.android.gms.games.multiplayer.realtime.b;
import com.google.android.gms.games.multiplayer.realtime.e;
import com.google.android.gms.games.multiplayer.realtime.f;
import com.google.android.gms.games.multiplayer.realtime.q;
import com.google.android.gms.games.r;
import com.google.android.gms.games.s;
import com.google.android.gms.tasks.d;
import com.ixrolio.connectfourplus.screens.MultiplayerCPUScreen;
import com.ixrolio.connectfourplus.screens.MultiplayerScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public final class MultiplayerManager implements GameServices {

	/**
	 * Two-byte payload of one outgoing message, kept in messageQueue until messageSentCallback
	 * reports a successful send; code selects the message kind and value is its argument.
	 */
	private static final class PendingMessage {
		byte code;
		byte value;
		
		private PendingMessage(byte code, byte value) {
			this.code = code;
			this.value = value;
		}
	}
	
	/**
	 * Set by the waiting-room timeout just before the CPU match is requested; resetRoom clears it
	 * and, when a screen exists, cancels that screen's solver.
	 */
	boolean usingCpu;
	// Failed loads of the current player in a row for the CPU match; CpuFallbackListener stops at three.
	int playerLoadFailures;
	ConnectFourGame game;
	/**
	 * The head is the message currently in flight and the entries behind it wait their turn; it is
	 * read and changed only inside synchronized(queueLock) blocks.
	 */
	LinkedList<PendingMessage> messageQueue;
	final Object queueLock = new Object();
	
	AndroidLauncher activity;
	Handler handler;
	com.badlogic.gdx.utils.I18NBundle strings;
	
	/**
	 * Written inside Gdx.app.postRunnable tasks and read or cleared by room and message callbacks;
	 * volatile makes each write visible to the other threads.
	 */
	volatile MultiplayerScreen screen;
	
	private AndroidPlatform settings;
	
	/**
	 * The finding-opponent spinner. resetWaitingRoom drops this reference without closing the
	 * dialog, so callers dismiss it first when it should disappear.
	 */
	AlertDialog waitingRoomDialog;
	
	/**
	 * Pending switch to a CPU match, posted on handler while waiting for an opponent;
	 * resetWaitingRoom removes it so it cannot fire later.
	 */
	private Runnable timeoutTask;
	
	e room;
	f roomConfig;
	String playerId;
	
	String myParticipantId;
	String opponentParticipantId;
	
	/**
	 * True only on the participant whose id sorts first; only that side rolls who moves first.
	 */
	boolean isDecider;
	
	String myName;
	String opponentName;
	
	public MultiplayerManager(AndroidLauncher activity,ConnectFourGame game,
			AndroidPlatform settings,Handler handler) {
		
		messageQueue = new LinkedList<PendingMessage>();
		
		this.activity = activity;
		this.game = game;
		this.settings = settings;
		this.handler = handler;
		
		// The strings come from game.bundle at construction, so the bundle must already be loaded
		// when the manager is built.
		strings = game.bundle;
	}
	
	/**
	 * Tries a silent sign-in. On success it registers invitationCallback and checks for an
	 * invitation that opened the app, joining that room straight away; on failure it falls through
	 * to the interactive sign-in UI.
	 */
	@Override
	public void signIn() {
		final com.google.android.gms.auth.api.signin.c client =
				com.google.android.gms.auth.api.signin.a.a(activity, GoogleSignInOptions.g);
		ag.a(com.google.android.gms.auth.api.signin.internal.e.a(client.h_3, client.b_3, client.d,
				client.a() == com.google.android.gms.auth.api.signin.c.b.c),
				com.google.android.gms.auth.api.signin.c.a)
				.a(activity,new com.google.android.gms.tasks.b<GoogleSignInAccount>() {
			
			@Override
			public void a(com.google.android.gms.tasks.e<GoogleSignInAccount> e) {
				
				if (e.b()) {
					GoogleSignInAccount acct = e.c();
					com.google.android.gms.games.d_2.b(activity, acct)
							.a(invitationCallback);
					com.google.android.gms.games.d_2.e(activity, o.a(activity).b())
									.a(new bn())
									.a(new d<Bundle>() {

										@Override
										public void a(Bundle result) {
											
											com.google.android.gms.games.multiplayer.a_2 invite = null;
											if (result != null) {
												// A null result, or a bundle without an "invitation"
												// entry, leaves invite null, and then nothing
												// further happens.
												invite = result.getParcelable("invitation");
											}
											
											if (invite != null) {
												Log.d("com.ixrolio.connect4+","Coming from notification. Starting match.");
												// The config uses the same listeners as every other
												// room; invite.c() is passed to the builder, and the
												// room is joined rather than created.
												f.a config = createRoomConfig();
												config.a(invite.c());
												roomConfig = config.a();
												joinRoom();
											}
											
										}
				
									});
					
				} else if (true) {
					showSignInUi();
				}
			}

		});
	}

	/**
	 * Chooses one of three sign-in intents through the table g.a, indexed by client.a() minus one,
	 * and launches it with request code 5000, so the result is delivered to the activity.
	 */
	@Override
	public void showSignInUi() {
		com.google.android.gms.auth.api.signin.c client =
				com.google.android.gms.auth.api.signin.a.a(activity, GoogleSignInOptions.g);
		Context context = client.b_3;
		Intent intent;
		switch (com.google.android.gms.auth.api.signin.g.a[client.a() - 1]) {
			case 1:
				intent = com.google.android.gms.auth.api.signin.internal.e.b(context, client.d);
				break;
			case 2:
				intent = com.google.android.gms.auth.api.signin.internal.e.a(context, client.d);
				break;
			default:
				intent = com.google.android.gms.auth.api.signin.internal.e.c(context, client.d);
				break;
		}
		activity.startActivityForResult(intent, 5000);
	}

	/**
	 * Unregisters invitationCallback before signing out. Once sign-out completes, login-on-start
	 * is set to false and flushed, so the stored setting no longer asks for sign-in at start.
	 */
	@Override
	public void signOut() {
		
		com.google.android.gms.games.d_2.b(activity, o.a(activity).b())
						.b(invitationCallback);
		
		final com.google.android.gms.auth.api.signin.c client =
				com.google.android.gms.auth.api.signin.a.a(activity, GoogleSignInOptions.g);
		ag.a(com.google.android.gms.auth.api.signin.internal.e.a(client.h_3, client.b_3,
				client.a() == com.google.android.gms.auth.api.signin.c.b.c)).a(activity,
				new com.google.android.gms.tasks.b<Void>() {

					@Override
					public void a(com.google.android.gms.tasks.e<Void> task) {
						
						game.settings.setLoginOnStart(false).flush();
						
					}
					
				});
		
	}

	/**
	 * Set by showLeaderboards, quickMatch, showInvitePlayers and showInvitations so that repeated
	 * calls start only one flow; resetRoom is the only place that clears it.
	 */
	boolean busy;
	
	@Override
	public boolean isSignedIn() {
		return o.a(activity).b() != null;
	}

	@Override
	public void unlockAchievement(String achievementId) {
		com.google.android.gms.common.api.c client =
				com.google.android.gms.games.d_2.a(activity, o.a(activity).b());
		com.google.android.gms.games.d_2.g.a(client.h_3, achievementId);
	}

	@Override
	public void showLeaderboards() {
		if (!busy) {
			busy = true;
			GoogleSignInAccount account = o.a(activity).b();
			com.google.android.gms.games.d_2.a(activity, account).a(new s())
					.a(new d<Intent>() {

						@Override
						public void a(Intent data) {
							activity.startActivityForResult(data, 5004);
						}
				
					});
		}
	}

	/**
	 * Posted to handler so the view change runs on the Android UI thread. 0 and 8 are View.VISIBLE
	 * and View.GONE, so a hidden banner also gives up its layout space.
	 */
	@Override
	public void setBannerVisible(final boolean visible) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if (visible) {
					activity.adView.setVisibility(0);
				} else {
					activity.adView.setVisibility(8);
				}
			}
			
		});
	}

	@Override
	public void clearAdBackground() {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// Colour 0 is fully transparent.
				activity.adView.setBackgroundColor(0);
			}
			
		});
	}

	@Override
	public void showInterstitial() {
		// Runs on the UI thread; the ad is shown only when the check on its inner object passes,
		// and otherwise the call does nothing.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if (activity.interstitialAd.a.a()) {
					activity.interstitialAd.a();
				}
			}
			
		});
	}

	@Override
	public void quickMatch() {
		// Stores an auto-match bundle in the config before creating the room; busy stays set until
		// resetRoom.
		if (!busy) {
			busy = true;
			Bundle auto = f.a(1, 1, 0L);
			f.a config = createRoomConfig();
			config.j = auto;
			roomConfig = config.a();
			createRoom();
		}
	}

	@Override
	public void showInvitePlayers() {
		if (!busy) {
			busy = true;
			GoogleSignInAccount account = o.a(activity).b();
			com.google.android.gms.games.d_2.c(activity, account)
							.a(new af())
							.a(new d<Intent>() {
	
								@Override
								public void a(Intent result) {
									// The picker result comes back to the activity under request
									// code 5001.
									activity.startActivityForResult(result, 5001);
								}
								
							});
		}
	}

	@Override
	public void showInvitations() {
		// Also reached from the invitation dialog's Yes button, and ignored there too while busy
		// is set.
		if (!busy) {
			busy = true;
			com.google.android.gms.common.api.c client =
					com.google.android.gms.games.d_2.b(activity, o.a(activity).b());
			client.a(new bo())
					.a(new d<Intent>() {
	
						@Override
						public void a(Intent result) {
							activity.startActivityForResult(result, 5003);
						}
				
					});
		}
	}

	/**
	 * When an invitation arrives, it posts a dialog to the UI thread that cannot be cancelled; Yes
	 * opens the invitation inbox through showInvitations, and No only closes the dialog.
	 */
	c invitationCallback = new c() {

		@Override
		public void a() {
			
			handler.post(new Runnable() {
				
				@Override public void run() {
					AlertDialog invitation = new AlertDialog.Builder(activity)
							.setTitle(strings.get("invitationTitle"))
							.setMessage(strings.get("invitationMessage"))
							.setPositiveButton(strings.get("yes"), new DialogInterface.OnClickListener() {
								
								@Override public void onClick(DialogInterface dialog, int which) {
									showInvitations();
								}
								
							}).setNegativeButton(strings.get("no"), null)
							.create();
					invitation.setCancelable(false);
					invitation.setCanceledOnTouchOutside(false);
					invitation.show();
				}
				
			});
			
		};
		
	};
	
	/**
	 * The create and join handlers behave the same way. On status 0 with a room, they store it and
	 * either launch the intent for request code 5002, when room.h() is null, or show the waiting
	 * dialog and arm the timeout. Any other status is only logged, and busy stays set.
	 */
	private com.google.android.gms.games.multiplayer.realtime.i roomCallback =
			new com.google.android.gms.games.multiplayer.realtime.i() {

		@Override
		public void a(int status, e room) {
			if (status == 0 && room != null) {
				Log.d("com.ixrolio.connect4+", "Room " + room.b() + " created.");
				MultiplayerManager.this.room = room;
				if (MultiplayerManager.this.room.h() == null) {
					GoogleSignInAccount account = o.a(activity).b();
					com.google.android.gms.common.api.c client =
							com.google.android.gms.games.d_2.c(activity, account);
					client.a(
							new ab(MultiplayerManager.this.room))
										.a(new d<Intent>() {
						
										@Override
										public void a(Intent result) {
											activity.startActivityForResult(result, 5002);
										}
										
										});
				} else {
					// nextInt(5) yields 0 to 4, so the delay runs from (0+8)*1000 = 8000 to
					// (4+8)*1000 = 12000 ms.
					Random random = new Random(System.currentTimeMillis());
					// usingCpu must be set after resetRoom, because resetRoom clears it; the
					// player is then loaded, and CpuFallbackListener builds the CPU match.
					timeoutTask = new Runnable() {

						@Override
						public void run() {
							
							Log.d("com.ixrolio.connect4+","Waiting room: Timed out.");
							
							if (waitingRoomDialog != null)
								waitingRoomDialog.dismiss();
							
							leaveRoom();
							resetRoom();
							
							// No opponent turned up in time, so play against the computer instead
							usingCpu = true;
							com.google.android.gms.games.d_2.d(activity, o.a(activity).b())
									.a().a(new CpuFallbackListener(MultiplayerManager.this));
							
						}
						
					};
					handler.postDelayed(timeoutTask,(random.nextInt(5) + 8)*1000);
					ProgressBar spinner = new ProgressBar(activity);
					spinner.setIndeterminate(true);
					waitingRoomDialog = new AlertDialog.Builder(activity).setTitle(strings.get("findingOpponent"))
							.setView(spinner).setNegativeButton(strings.get("cancel"),
									new DialogInterface.OnClickListener() {

										// Cancel leaves and resets the room; resetRoom also
										// removes the pending timeout, so the CPU fallback never
										// fires.
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											leaveRoom();
											resetRoom();
										}
							}).create();
					// Back and outside taps cannot close the dialog, so it closes only through
					// Cancel, a match start or the timeout.
					waitingRoomDialog.setCancelable(false);
					waitingRoomDialog.setCanceledOnTouchOutside(false);
					waitingRoomDialog.show();
				}
			} else {
				Log.w("com.ixrolio.connect4+", "Error creating room: " + com.google.android.gms
						.games.e_2.a(status));
			}
		}

		@Override
		public void b(int status, e room) {
			if (status == 0 && room != null) {
				Log.d("com.ixrolio.connect4+", "Room " + room.b() + " joined.");
				MultiplayerManager.this.room = room;
				if (MultiplayerManager.this.room.h() == null) {
					GoogleSignInAccount account = o.a(activity).b();
					com.google.android.gms.common.api.c client =
							com.google.android.gms.games.d_2.c(activity, account);
					client.a(new ab(MultiplayerManager.this.room))
										.a(new d<Intent>() {
						
										@Override
										public void a(Intent result) {
											activity.startActivityForResult(result, 5002);
										}
								
										});
				} else {
					Random random = new Random(System.currentTimeMillis());
					timeoutTask = new Runnable() {

						@Override
						public void run() {
							
							Log.d("com.ixrolio.connect4+","Waiting room: Timed out.");
							
							if (waitingRoomDialog != null)
								waitingRoomDialog.dismiss();
							
							leaveRoom();
							resetRoom();
							
							// No opponent turned up in time, so play against the computer instead
							usingCpu = true;
							com.google.android.gms.games.d_2.d(activity, o.a(activity).b())
									.a().a(new CpuFallbackListener(MultiplayerManager.this));
							
						}
						
					};
					handler.postDelayed(timeoutTask,(random.nextInt(5) + 8)*1000);
					ProgressBar spinner = new ProgressBar(activity);
					spinner.setIndeterminate(true);
					waitingRoomDialog = new AlertDialog.Builder(activity).setTitle(strings.get("findingOpponent"))
							.setView(spinner).setNegativeButton(strings.get("cancel"),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											leaveRoom();
											resetRoom();
										}
							}).create();
					waitingRoomDialog.setCancelable(false);
					waitingRoomDialog.setCanceledOnTouchOutside(false);
					waitingRoomDialog.show();
				}
			} else {
				Log.w("com.ixrolio.connect4+", "Error joining room: " + com.google.android.gms
						.games.e_2.a(status));
			}
		}

		@Override
		public void a(int status, String roomId) {
			// Only logs; room state has already been cleared by resetRoom on the paths that leave.
			Log.d("com.ixrolio.connect4+", "Left room: " + roomId);
		}

		@Override
		public void c(int status, e room) {
			// Only logs; the match itself starts from roomStatusListener once two participants are
			// present.
			if (status == 0 && room != null) {
				Log.d("com.ixrolio.connect4+", "Room " + room.b() + " connected.");
			} else {
				Log.w("com.ixrolio.connect4+", "Error connecting to room: " + com.google.android.gms
						.games.e_2.a(status));
			}
		}
		
	};

	/**
	 * Messages shorter than two bytes are dropped. For a ready message, the decider rolls 0 or 1:
	 * roll 0 makes the decider first, and it replies -7; roll 1 replies -6, and the non-decider
	 * treats -6 as moving first. For example, roll 1 gives setLocalPlayer(false) on the decider
	 * and setLocalPlayer(true) on the other side.
	 */
	private com.google.android.gms.games.multiplayer.realtime.a messageListener =
			new com.google.android.gms.games.multiplayer.realtime.a() {
				
		@Override
		public void a(b rtm) {
			final byte[] data = rtm.a;
			if (data == null || data.length < 2) {
				Log.w("com.ixrolio.connect4+","Ignoring malformed multiplayer message");
				return;
			}
			final byte code = data[0];
			final byte value = data[1];
			
			// -20 is the ready handshake, -19 carries the opponent's move
			if (code == -20) {
				if (isDecider) {
					
					Random rand = new Random(System.currentTimeMillis());
					final int roll = rand.nextInt(2);
					
					Log.d("com.ixrolio.connect4+","Decider: Received ready.");
					
					Log.d("com.ixrolio.connect4+",
							"Decider: I am " + (roll == 0 ? "first." : "second."));
					
					// When this side has no screen yet, the reply is sent only after the screen is
					// built on the game thread, handed back to handler; with a screen already
					// present, it is sent at once.
					if (screen == null) {
						Log.d("com.ixrolio.connect4+","Decider: Creating screen now.");
						Gdx.app.postRunnable(new Runnable() {

							@Override
							public void run() {
								
								screen = new MultiplayerScreen(game,myName,opponentName,playerId);
								game.setScreen(screen);
								screen.setLocalPlayer(roll == 0);
								screen.onOpponentJoined();
								
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										Log.d("com.ixrolio.connect4+","Decider: Sending ready.");
										sendMessage((byte)-20,roll == 0 ? (byte)-7 : (byte)-6);
									}
									
								});
								
							}
							
						});
					} else {
						Gdx.app.postRunnable(new Runnable() {

							@Override
							public void run() {
								screen.setLocalPlayer(roll == 0);
								screen.onOpponentJoined();
							}
							
						});
						Log.d("com.ixrolio.connect4+","Decider: Sending ready.");
						sendMessage((byte)-20,roll == 0 ? (byte)-7 : (byte)-6);
					}
				} else {
					Log.d("com.ixrolio.connect4+","Non-decider: Recieved ready.");
					Log.d("com.ixrolio.connect4+",
							"Non-decider: I am " + (value == -6 ? "first." : "second."));
					
					Gdx.app.postRunnable(new Runnable() {

						@Override
						public void run() {
							
							screen.setLocalPlayer(value == -6);
							screen.onOpponentJoined();
							
						}
						
					});
					
				}
			} else if (code == -19) {
				Gdx.app.postRunnable(new Runnable() {

					@Override
					public void run() {
						screen.dropPiece(value);
					}
					
				});
			}
		}
	};
	
	private com.google.android.gms.games.multiplayer.realtime.g roomStatusListener =
			new com.google.android.gms.games.multiplayer.realtime.g() {
		
		// Tears the room down whatever the participant list: it closes the spinner, then leaves
		// and resets.
		@Override
		public void a(e room, List<String> participantIds) {
			if (room != null)
				MultiplayerManager.this.room = room;
			// resetRoom drops the finding-opponent spinner without closing it, so close it here.
			if (waitingRoomDialog != null)
				waitingRoomDialog.dismiss();
			leaveRoom();
			resetRoom();
		}
		
		@Override
		public void b(e room, List<String> participantIds) {
			if (room != null)
				MultiplayerManager.this.room = room;
			
			// The match starts only once room.i() holds at least two entries. The waiting dialog
			// is closed and its timeout removed first, so the CPU fallback cannot start during a
			// real match.
			if (MultiplayerManager.this.room.i().size() >= 2) {
				
				Log.d("com.ixrolio.connect4+","Found player! Starting match!");
				
				if (MultiplayerManager.this.room.h() != null && waitingRoomDialog != null) {
					waitingRoomDialog.dismiss();
					resetWaitingRoom();
				}
				startMatch();
			}
		}
		
		@Override
		public void c(e room, List<String> arg1) {
			
			Log.d("com.ixrolio.connect4+","Peer left");
			if (room != null)
				MultiplayerManager.this.room = room;
			
			// Runs on the game thread, because screen belongs to the game side.
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {
					screen.opponentLeft();
				}
				
			});
		}

		@Override
		public void a(e arg0) {
			// These three handlers only log.
			Log.d("com.ixrolio.connect4+","Disconnected from room");
		}

		@Override
		public void a(String arg0) {
			Log.d("com.ixrolio.connect4+","P2P disconnected");
		}

		@Override
		public void d(e arg0, List<String> arg1) {
			Log.d("com.ixrolio.connect4+","Peer disconnected");
		}
		
	};
	
	/**
	 * On failure, the head of the queue is resent and stays queued. On success, it is removed and
	 * the next entry, if any, is sent. Nothing is sent once room is null, so a reset stops the
	 * chain; every send targets opponentParticipantId, which startMatch fills in.
	 */
	r.a messageSentCallback = new r.a() {

		@Override
		public void a(int statusCode) {
			
			synchronized (queueLock) {
				Log.d("com.ixrolio.connect4+","Message result: " + com.google.android.gms
						.games.e_2.a(statusCode));
				
				if (statusCode != 0) {
					Log.d("com.ixrolio.connect4+","Multiplayer message failed to send");
					PendingMessage resend = messageQueue.peek();
					if (resend != null && room != null) {
						Log.d("com.ixrolio.connect4+","Resending message");
						GoogleSignInAccount account = o.a(activity).b();
						r client =
								com.google.android.gms.games.d_2.c(activity, account);
						client.a(new byte[] { resend.code,resend.value },
								room.b(),
								opponentParticipantId, messageSentCallback);
					}
				} else {
					Log.d("com.ixrolio.connect4+","Multiplayer message sent");
					
					messageQueue.poll();
					PendingMessage next = messageQueue.peek();
					if (next != null && room != null) {
						Log.d("com.ixrolio.connect4+","Sending next message");
						GoogleSignInAccount account = o.a(activity).b();
						r client =
								com.google.android.gms.games.d_2.c(activity, account);
						client.a(new byte[] { next.code,next.value },
								room.b(),
								opponentParticipantId, messageSentCallback);
					}
				}
			}
		}

	};
	
	/**
	 * Every room this class creates or joins is built from this builder, so all room, message and
	 * status events reach the same three handlers.
	 */
	public f.a createRoomConfig() {
		f.a builder = new f.a(roomCallback, (byte) 0);
		builder.f = messageListener;
		builder.e = roomStatusListener;
		return builder;
	}
	
	/**
	 * roomConfig must be set first, as quickMatch does just before calling this. joinRoom differs
	 * only in the request objects it passes.
	 */
	public void createRoom() {
		GoogleSignInAccount account = o.a(activity).b();
		final com.google.android.gms.common.api.c client =
				com.google.android.gms.games.d_2.c(activity, account);
		
		final f realTimeRoomConfig = roomConfig;
		final String methodName = q.class.getSimpleName();
		
		final bh holder =
				client.a(realTimeRoomConfig.a(), methodName);
		
		client.a(new com.google.android.gms.games.ag(holder, holder, realTimeRoomConfig), new ah(holder.b));
	}
	
	public void joinRoom() {
		GoogleSignInAccount account = o.a(activity).b();
		final com.google.android.gms.common.api.c client =
				com.google.android.gms.games.d_2.c(activity, account);
		
		final f realTimeRoomConfig = roomConfig;
		final String methodName = q.class.getSimpleName();
		
		final bh holder =
				client.a(realTimeRoomConfig.a(), methodName);
		
		client.a(new ai(holder, holder, realTimeRoomConfig), new aj(holder.b));
	}
	
	@Override
	public void leaveRoom() {
		
		// Does nothing unless both roomConfig and room are set, so a call after resetRoom has no
		// effect.
		if (roomConfig != null && room != null) {
			GoogleSignInAccount account = o.a(activity).b();
			
			final r client =
					com.google.android.gms.games.d_2.c(activity, account);
			
			final f realTimeRoomConfig = roomConfig;
			final String methodName = q.class.getSimpleName();
			final String roomId = room.b();
			
			final bh holder =
					client.a(realTimeRoomConfig.a(), methodName);
			
			client.a(new ad(roomId))
					.a(new an(client, holder))
					.a(new ak(client, holder, roomId, realTimeRoomConfig));
		}
	}

	@Override
	public void resetRoom() {
		
		Log.d("com.ixrolio.connect4+","Resetting room");
		
		// The solver is cancelled before screen is nulled, since the reference is lost afterwards.
		// The cast relies on usingCpu meaning the current screen is a MultiplayerCPUScreen.
		if (usingCpu) {
			
			usingCpu = false;
			
			if (screen != null)
				((MultiplayerCPUScreen)screen).cpuSolver.cancelled = true;
		}
		
		busy = false;
		roomConfig = null;
		room = null;
		screen = null;
		
		synchronized (queueLock) {
			messageQueue.clear();
		}
		
		resetWaitingRoom();
	}
	
	/**
	 * Drops the dialog reference without closing the dialog, and removes the pending timeout so
	 * the CPU fallback cannot start.
	 */
	public void resetWaitingRoom() {
		Log.d("com.ixrolio.connect4+","Resetting waiting room");
		waitingRoomDialog = null;
		if (timeoutTask != null) {
			handler.removeCallbacks(timeoutTask);
			timeoutTask = null;
		}
	}
	
	// Messages go out one at a time; the rest wait in the queue until the previous one is confirmed
	void sendMessage(byte code,byte value) {
		synchronized (queueLock) {
			// An empty queue means nothing is in flight, so the message is sent now and stays
			// queued as head until messageSentCallback confirms it; room must be non-null here.
			if (messageQueue.isEmpty()) {
				Log.d("com.ixrolio.connect4+","Sending message now");
				messageQueue.add(new PendingMessage(code,value));
				GoogleSignInAccount account = o.a(activity).b();
				r client =
						com.google.android.gms.games.d_2.c(activity, account);
				client.a(new byte[] { code,value },
						room.b(),
						opponentParticipantId, messageSentCallback);
			} else {
				Log.d("com.ixrolio.connect4+","Adding to message queue");
				messageQueue.add(new PendingMessage(code,value));
			}
		}
	}
	
	@Override
	public void sendMove(int col) {
		// The column is narrowed to a byte, so it must fit in the range -128 to 127.
		sendMessage((byte)-19,(byte)col);
	}
	
	/**
	 * Loads the current player and, on failure, simply asks again. On success it fills in the ids
	 * and names, chooses the decider and shows the match screen.
	 */
	public void startMatch() {
		GoogleSignInAccount account = o.a(activity).b();
		com.google.android.gms.games.d_2.d(activity, account)
				.a().a(new com.google.android.gms.tasks.b<k>() {

					@Override
					public void a(
							com.google.android.gms.tasks.e<k> e) {
						if (e.b()) {
							
							k player = e.c();
							playerId = player.b();
							myParticipantId = room.a(playerId);
							
							// Every participant other than this one becomes the opponent, so with
							// two participants exactly one opponent is recorded.
							Iterator<com.google.android.gms.games.multiplayer.g> iter = room.i().iterator();
							
							while (iter.hasNext()) {
								com.google.android.gms.games.multiplayer.g participant = iter.next();
								if (participant.i().equals(myParticipantId)) {
									myName = participant.f();
								} else {
									opponentName = participant.f();
									opponentParticipantId = participant.i();
								}
							}
							
							// The participant with the lowest id decides who moves first
							ArrayList<String> ids = room.k();
							// Sorting makes the choice independent of list order: with ids "B" and
							// "A", whichever side owns "A" becomes decider.
							Collections.sort(ids);
							if (ids.get(0).equals(myParticipantId)) {
								isDecider = true;
							} else {
								isDecider = false;
							}
							
							Log.d("com.ixrolio.connect4+","Creating MP screen");
							Gdx.app.postRunnable(new Runnable() {

								@Override
								public void run() {
									
									// The screen is created only if absent. Only the non-decider
									// sends ready, with value 0, which starts the handshake; the
									// decider waits for it in messageListener.
									if (screen == null) {
										screen = new MultiplayerScreen(game,myName,opponentName,playerId);
										game.setScreen(screen);
									}
									
									if (!isDecider) {
										handler.post(new Runnable() {
											@Override
											public void run() {
												Log.d("com.ixrolio.connect4+","Non-decider: Sending ready.");
												sendMessage((byte)-20,(byte)0);
											}
										});
									}
									
								}
								
							});
						} else {
							startMatch();
						}
						
					}

				});
	}

}
