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

    void submitScore(String score);

    void showLeaderboards();

    void setAdsVisible(boolean visible);

    void clearAdBackground();

    void showInterstitial();

    void quickMatch();

    void showInvitationInbox();

    void showOpponentPicker();

    void leaveRoom();

    void resetRoom();

    void sendMove(int col);
}
