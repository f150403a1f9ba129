package com.ixrolio.connectfourplus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the game as Android would, runs frames until the main menu shows, and
 * prints what is showing. Run it with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        GameRunner runner = GameRunner.start();
        System.out.println("Showing: " + runner.showing());
    }
}
