package com.ixrolio.connectfourplus;

/**
 * Online play, sign-in and ads, as the shared game code calls them. MultiplayerManager implements
 * it on Android.
 */
public interface GameServices {

    void signIn();

    void showSignInUi();

    void signOut();

    boolean isSignedIn();

    void unlockAchievement(String achievementId);

    void showLeaderboards();

    void setBannerVisible(boolean visible);

    void clearAdBackground();

    void showInterstitial();

    void quickMatch();

    void showInvitePlayers();

    void showInvitations();

    void leaveRoom();

    void resetRoom();

    void sendMove(int col);
}
