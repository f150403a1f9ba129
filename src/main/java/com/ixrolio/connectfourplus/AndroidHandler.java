package com.ixrolio.connectfourplus;

import com.ixrolio.connectfourplus.callbacks.ActionListener;
import com.ixrolio.connectfourplus.callbacks.IntListener;

/**
 * Platform calls made by the shared game code. ConnectFourGame needs an instance before it starts,
 * and it logs each screen change through shareText(name, value).
 */
public interface AndroidHandler {

    void sendReliable(byte[] message);

    void sendUnreliable(byte[] message);

    void leaveRoom();

    void applyBackground(Background background);

    void openLeaderboard();

    void openAchievements();

    String getLocale();

    void logEvent(String event);

    void showOptionDialog(IntListener callback, String title,
                          String[] options);

    void showAlert(ActionListener onDismiss, String text);

    void shareText(String name, String value);

    void setStatusText(String text);

    void showToast(String text);
    
    void showScores();

    String getPlayerId();

    void startGame();
    
    void showProgress();
    
    void hideProgress();
}
