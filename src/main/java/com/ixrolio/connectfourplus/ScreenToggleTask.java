/*
 * Runnable that switches the game back to its main menu screen when run.
 */
package com.ixrolio.connectfourplus;

final class ScreenToggleTask implements Runnable {

	final MultiplayerManager manager;
	
	ScreenToggleTask(
			MultiplayerManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void run() {
		manager.game.setScreen(manager.game.mainMenu);
	}

}
