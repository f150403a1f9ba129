package com.ixrolio.connectfourplus;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.auth.api.signin.internal.o;
import com.google.android.gms.games.k;
import com.google.android.gms.tasks.b;
import com.google.android.gms.tasks.e;
import com.ixrolio.connectfourplus.screens.MultiplayerCPUScreen;

import java.util.Random;

/**
 * Loads the current player for a CPU match; on failure it asks again with a new listener.
 * After three failures in a row it stops asking, and no match starts.
 */
final class CpuFallbackListener implements b<k> {

	final MultiplayerManager manager;
	
	CpuFallbackListener(
			MultiplayerManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void a(
			e<k> e) {
		
		if (e.b()) {
			k player = e.c();
			manager.playerLoadFailures = 0;
			manager.myName = player.c();
			manager.playerId = player.b();
			
			// The computer opponent gets a random name from the list
			NameList names = new NameList();
			Random rand =
					new Random(System.currentTimeMillis());
			// nextInt(length) picks an index from 0 to length minus 1; the list must not be empty.
			manager.opponentName = names.names[rand.nextInt(names.names.length)];
			
			Log.d("com.ixrolio.connect4+","Creating MP CPU screen");
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {
					
					// An existing screen is left alone, so a late result does not restart the
					// match.
					if (manager.screen == null) {
						manager.screen = new MultiplayerCPUScreen(
								manager.game, manager.myName, manager.opponentName, manager.playerId);
						manager.game.setScreen(manager.screen);
						Random rand = new Random(System.currentTimeMillis());
						// Coin flip for turn order; true puts the local player first.
						manager.screen.setLocalPlayer(rand.nextInt(2) == 0);
						manager.screen.onOpponentJoined();
					}
				}
				
			});
		} else {
			if (++manager.playerLoadFailures >= 3) {
				manager.playerLoadFailures = 0;
				manager.usingCpu = false;
				return;
			}
			com.google.android.gms.games.d_2.d(manager.activity,
							o.a(manager.activity).b())
					.a().a(new CpuFallbackListener(manager));
		}
	}

}
