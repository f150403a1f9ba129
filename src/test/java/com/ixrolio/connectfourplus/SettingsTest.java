/*
 * Checks how Settings loads and stores the game's preferences. Each test writes raw values with
 * prefs(), or calls Settings' record and flush methods, and then builds a fresh Settings to see
 * what loading makes of them. Out-of-range numbers and over-long names fall back to fixed values.
 * Unreadable stored score and address data falls back to empty structures. Score records and the
 * address list survive a flush and a reload.
 */
package com.ixrolio.connectfourplus;

import com.badlogic.gdx.utils.Base64Coder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ixrolio.connectfourplus.MainMenuTest.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Settings loading, the four score records and the address list. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void loadingResetsOutOfRangeValuesAndKeepsTheRest() {
        GameRunner.launch();
        // Every value here is rejected: the 17-letter name becomes null, both volumes return to
        // 0.8, mTime 20 gives 15, background gives 0, and the other ints give 4.
        prefs().edit().putInt("background", 5).putString("name", "seventeen letters").putFloat("musicVolume", 1.5f)
                .putFloat("sfxVolume", -0.1f).putInt("numInARow", 9).putInt("rows", 17).putInt("cols", 3)
                .putInt("depth", 10).putInt("mNumInARow", 3).putInt("mRows", 2).putInt("mTime", 20).commit();
        Settings s = new Settings();
        assertEquals(0, s.background);
        assertNull(s.name);
        assertEquals(0.8f, s.musicVolume, 0f);
        assertEquals(0.8f, s.sfxVolume, 0f);
        assertEquals(4, s.numInARow);
        assertEquals(4, s.rows);
        assertEquals(4, s.cols);
        assertEquals(4, s.depth);
        assertEquals(4, s.multiplayerNumInARow);
        assertEquals(4, s.multiplayerRows);
        assertEquals(15, s.multiplayerTime);

        // Together with the first batch this brackets several limits: background 4 kept where 5
        // was reset, 16 letters kept where 17 were nulled, 8 in a row kept where 9 was reset, and
        // depth 9 kept where 10 was reset.
        prefs().edit().putInt("background", 4).putString("name", "sixteen letters!").putInt("numInARow", 8)
                .putInt("rows", 8).putInt("cols", 16).putInt("depth", 9).putInt("mNumInARow", 4)
                .putInt("mRows", 6).putInt("mCols", 7).putInt("mTime", 30).commit();
        s = new Settings();
        assertEquals(4, s.background);
        assertEquals("sixteen letters!", s.name);
        assertEquals(8, s.numInARow);
        assertEquals(8, s.rows);
        assertEquals(16, s.cols);
        assertEquals(9, s.depth);
        // the game options of a LAN or Bluetooth match are checked against their own in-a-row
        assertEquals(6, s.multiplayerRows);
        assertEquals(7, s.multiplayerCols);
        assertEquals(30, s.multiplayerTime);
    }

    @Test
    public void badStoredJsonFallsBack() {
        GameRunner.launch();
        // Each blob fails a different way: text that is not JSON, strings outside the Base64
        // alphabet, Base64 of broken JSON, and Base64 of valid JSON that still yields no records;
        // loading must not throw on any of them.
        prefs().edit().putString("addresses", "not [json").putString("scores", "%%%")
                .putString("bluetooth_scores", Base64Coder.encodeString("{oops"))
                .putString("lan_scores", Base64Coder.encodeString("[1,2]"))
                .putString("multiplayer_scores", "@@@@").commit();
        Settings s = new Settings();
        // The fallbacks have fixed shapes: five empty address slots, a 10-by-3 score table and
        // empty per-id maps.
        assertArrayEquals(new String[5], s.addresses);
        assertEquals(10, s.scores.length);
        assertEquals(3, s.scores[9].length);
        assertTrue(s.bluetoothScores.isEmpty());
        assertTrue(s.lanScores.isEmpty());
        assertTrue(s.multiplayerScores.isEmpty());
    }

    /** Result codes 1 win, 2 loss, 3 tie fill columns 1, 2, 3 after the name; all survive a reload. */
    @Test
    public void fourScoreRecordsCountAndReload() {
        Settings s = GameRunner.launch().game.settings;
        // Record calls return the Settings, so they chain; the values are only checked after flush
        // has stored them and a new Settings has read them.
        s.recordScore(0, 2).recordScore(5, 1).recordScore(5, 1).flush();
        s.recordBluetoothResult("b1", "Bob", 1).recordBluetoothResult("b1", "Bobby", 3).flush();
        s.recordLanResult("l1", "Carol", 2).recordLanResult("l2", "42", 1).flush();
        s.recordMultiplayerResult("m1", "Alice", 3).recordMultiplayerResult("m1", "Alice", 3).flush();

        Settings r = new Settings();
        assertEquals(1, r.scores[0][2]);
        assertEquals(2, r.scores[5][1]);
        assertEquals(0, r.scores[5][0]);
        // A later result for the same id replaces the stored name (Bob becomes Bobby) and adds to
        // its counters, which are kept as strings; a numeric name such as 42 stays a plain name.
        assertArrayEquals(new String[] {"Bobby", "1", "0", "1"}, r.bluetoothScores.get("b1"));
        assertArrayEquals(new String[] {"Carol", "0", "1", "0"}, r.lanScores.get("l1"));
        assertArrayEquals(new String[] {"42", "1", "0", "0"}, r.lanScores.get("l2"));
        assertArrayEquals(new String[] {"Alice", "0", "0", "2"}, r.multiplayerScores.get("m1"));

        // Recording on the reloaded copy adds to the loaded counts: l1's losses go from 1 to 2,
        // and m1 gains a win beside its two ties.
        r.recordLanResult("l1", "Carol", 2).recordMultiplayerResult("m1", "Alice", 1).flush();
        Settings again = new Settings();
        assertArrayEquals(new String[] {"Carol", "0", "2", "0"}, again.lanScores.get("l1"));
        assertArrayEquals(new String[] {"Alice", "1", "0", "2"}, again.multiplayerScores.get("m1"));
    }

    @Test
    public void addAddressKeepsTheLastFiveWithoutRepeats() {
        Settings s = GameRunner.launch().game.settings;
        for (int i = 1; i <= 6; i++) {
            s.addAddress("host" + i);
        }
        // After six adds the list keeps the newest five, host6 first, so host1 is gone; adding
        // host3 again moves it to the front rather than storing it twice, which leaves host2 last.
        s.addAddress("host3").flush();
        assertArrayEquals(new String[] {"host3", "host6", "host5", "host4", "host2"}, new Settings().addresses);
    }
}
