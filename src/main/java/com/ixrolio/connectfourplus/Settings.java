/*
 * Loads every user setting and the stored result tables from the libGDX preferences store when
 * constructed, falling back to defaults for missing or unparsable entries and then forcing
 * out-of-range values back into bounds. Each setter and record method updates its field, puts the
 * new value into the store and returns this, so calls can be chained. Only addAddress flushes by
 * itself; the others just stage values, so callers finish with flush(). The results table and the
 * three per-opponent maps are saved as JSON encoded in Base64, while the address list is saved as
 * plain JSON.
 */
package com.ixrolio.connectfourplus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.Json;

import java.util.HashMap;

// Stores user settings and recorded game results in the preferences
public final class Settings {

    /**
     * musicVolume and sfxVolume stay between minVolume and maxVolume (0 to 1) after load; a stored
     * value outside that range is replaced by defaultVolume, 0.8.
     */
    float musicVolume;
    public float sfxVolume;
    public boolean firstTime, musicOn, sfxOn, loginOnStart, isPlayerFirst, hasRated;
    public int numInARow, rows, cols, depth, timesOpened;
    /**
     * Results table of 10 rows by 3 columns when nothing valid is stored; a stored table keeps
     * whatever dimensions it was saved with, and recordScore indexes it directly.
     */
    public int[][] scores;
    public String name;
    /**
     * Addresses with the most recent first, five slots by default, with null in any slot not yet
     * used.
     */
    public String [] addresses;
    /**
     * load keeps background in 0..4 and multiplayerTime a multiple of 15; multiplayerFirst is read
     * without any check.
     */
    int background, multiplayerNumInARow, multiplayerRows, multiplayerCols, multiplayerTime, multiplayerFirst;

    public final float minVolume = 0f;
    public final float maxVolume = 1f;
    public final float defaultVolume = 0.8f;

    /**
     * Each map goes from a remote id (Bluetooth address, IP address or device id) to {name, wins,
     * draws, losses}, with the counts held as decimal strings.
     */
    HashMap<String, String[]> bluetoothScores, lanScores, multiplayerScores;

    String lanAddress;

    /**
     * Field initializers run before the constructor body, so prefs already exists when the
     * constructor calls load().
     */
    public Preferences prefs = Gdx.app
            .getPreferences("connectfourplus");

    public Settings() {
        load();
    }

    /**
     * Returns the text before the first dot, so "3.0" becomes "3" and "12" is unchanged; the
     * record methods need this because Integer.parseInt rejects "3.0".
     */
    private static String firstSegment(String str) {
        final String[] segments = str.split("\\."); // Dot must be escaped
        return segments[0];
    }

    // Loads the values of the preferences, providing default values
    // if necessary
    private void load() {
        // Booleans first
        firstTime = prefs.getBoolean("firstTime", true);
        musicOn = prefs.getBoolean("musicOn", true);
        sfxOn = prefs.getBoolean("sfxOn", true);
        loginOnStart = prefs.getBoolean("loginOnStart", true);
        isPlayerFirst = prefs.getBoolean("isPlayerFirst", true);

        // Now the floats
        musicVolume = prefs.getFloat("musicVolume", defaultVolume);
        sfxVolume = prefs.getFloat("sfxVolume", defaultVolume);

        // Now integers
        numInARow = prefs.getInteger("numInARow", 4);
        rows = prefs.getInteger("rows", 6);
        cols = prefs.getInteger("cols", 7);
        depth = prefs.getInteger("depth", 4);

        // Now the string
        name = prefs.getString("name", null);

        // Theme
        background = prefs.getInteger("background", 0);

        // Times opened, and whether the user has rated the app
        timesOpened = prefs.getInteger("timesOpened", 0);
        hasRated = prefs.getBoolean("hasRated", false);

        // Lan ip address
        lanAddress = prefs.getString("lanAddress", "192.168.1.");

        // Multiplayer game options
        multiplayerNumInARow = prefs.getInteger("mNumInARow", 4);
        multiplayerRows = prefs.getInteger("mRows", 6);
        multiplayerCols = prefs.getInteger("mCols", 7);
        multiplayerTime = prefs.getInteger("mTime", 15);
        multiplayerFirst = prefs.getInteger("mFirst", 0);


        Json json = new Json();
        // Holds each raw stored string in turn; null means that key was never saved.
        String nullStr = null;

        // Last address entries
        if ((nullStr = prefs.getString("addresses", null)) == null) {
            addresses = new String[5];
        } else {
            try {
                // Any failure to parse the list discards it and starts again with five empty
                // slots.
                addresses = json.fromJson(String[].class, nullStr);
            } catch (Exception e) {
                addresses = new String[5];
            }
        }

        // 2D array for scores
        if ((nullStr = prefs.getString("scores", null)) == null) {
            scores = new int[10][3];
        } else {
            try {
                // A bad Base64 or JSON string throws here, and the catch resets the table to 10x3
                // zeros.
                String decodedStr = Base64Coder.decodeString(nullStr);
                scores = json.fromJson(int[][].class, decodedStr);
            } catch (Exception e) {
                scores = new int[10][3];
            }
        }

        // Bluetooth scores
        if ((nullStr = prefs.getString("bluetooth_scores", null)) == null) {
            bluetoothScores = new HashMap<>();
        } else {
            try {
                // fromJson is given the value type but not the key type, so each key is cast to
                // String below.
                bluetoothScores = json.fromJson(HashMap.class, String[].class, Base64Coder.decodeString(nullStr));
                // An entry with fewer than four strings throws ArrayIndexOutOfBoundsException, and
                // the catch then drops the whole map, not just that entry.
                for (Object obj : (bluetoothScores.keySet().toArray())) {
                    // Keep only the part of each count before the first dot
                    String[] values = bluetoothScores.get((String)obj);
                    values[1] = firstSegment(values[1]);
                    values[2] = firstSegment(values[2]);
                    values[3] = firstSegment(values[3]);
                }
            } catch (Exception e) {
                bluetoothScores = new HashMap<>();
            }
        }

        // Lan scores
        if ((nullStr = prefs.getString("lan_scores", null)) == null) {
            lanScores = new HashMap<>();
        } else {
            try {
                // Same decoding and count cleanup as the Bluetooth map, read from lan_scores.
                lanScores = json.fromJson(HashMap.class, String[].class, Base64Coder.decodeString(nullStr));
                for (Object obj : (lanScores.keySet().toArray())) {
                    // Keep only the part of each count before the first dot
                    String[] values = lanScores.get((String)obj);
                    values[1] = firstSegment(values[1]);
                    values[2] = firstSegment(values[2]);
                    values[3] = firstSegment(values[3]);
                }
            } catch (Exception e) {
                lanScores = new HashMap<>();
            }
        }

        // Multiplayer scores
        if ((nullStr = prefs.getString("multiplayer_scores", null)) == null) {
            multiplayerScores = new HashMap<>();
        } else {
            try {
                // Same decoding and count cleanup again, read from multiplayer_scores.
                multiplayerScores = json.fromJson(HashMap.class, String[].class, Base64Coder.decodeString(nullStr));
                for (Object obj : (multiplayerScores.keySet().toArray())) {
                    // Keep only the part of each count before the first dot
                    String[] values = multiplayerScores.get((String)obj);
                    values[1] = firstSegment(values[1]);
                    values[2] = firstSegment(values[2]);
                    values[3] = firstSegment(values[3]);
                }
            } catch (Exception e) {
                multiplayerScores = new HashMap<>();
            }
        }

        // Finally, check to handle the case that the values are out of bounds
        if (background < 0 || background > 4) background = 0;
        // A stored name longer than 16 characters is dropped, leaving no name at all.
        if (name != null && name.length() > 16) name = null;
        if (musicVolume < minVolume || musicVolume > maxVolume) musicVolume = defaultVolume;
        if (sfxVolume < minVolume || sfxVolume > maxVolume) sfxVolume = defaultVolume;
        // numInARow is clamped before rows and cols because they are compared with it. A stored
        // numInARow of 9 becomes 4; then rows of 3 becomes 4, while rows of 6 stays.
        if (numInARow < 4 || numInARow > 8) numInARow = 4;
        if (rows < numInARow || rows > 16) rows = numInARow;
        if (cols < numInARow || cols > 16) cols = numInARow;
        // A depth of 0 or 10, for example, falls back to 4.
        if (depth <= 0 || depth > 9) depth = 4;
        if (multiplayerNumInARow < 4 || multiplayerNumInARow > 8) multiplayerNumInARow = 4;
        if (multiplayerRows < multiplayerNumInARow || multiplayerRows > 16) multiplayerRows = multiplayerNumInARow;
        if (multiplayerCols < multiplayerNumInARow || multiplayerCols > 16) multiplayerCols = multiplayerNumInARow;
        // A time of 20 becomes 15, while 30 is kept.
        if (multiplayerTime % 15 != 0) multiplayerTime = 15;


    }

    /**
     * Writes every staged put to storage. Without this call, changes from the setters and record
     * methods other than addAddress are not guaranteed to be saved.
     */
    public final void flush() {
        prefs.flush();
    }

    // Increments one entry of the scores table and stores the table
    public final Settings recordScore(int row, int col) {
        // row and col must fit the current table. Out-of-range indexes throw before anything is
        // stored; otherwise the whole table is re-encoded as JSON, then Base64.
        scores[row][col]++;
        Json json = new Json();
        String jsonStr = json.toJson(scores, int[][].class);
        String encodedStr = Base64Coder.encodeString(jsonStr);
        prefs.putString("scores", encodedStr);
        return this;
    }

    // Record bluetooth game outcome
    public final Settings recordBluetoothResult(String address, String deviceName, int outcome) {
        // A first game against an address starts its counters at "0", so the parse below always
        // sees a number.
        if (bluetoothScores.get(address) == null) { // New entry

            bluetoothScores.put(address, new String[]{deviceName, "0", "0", "0"});

        }
        // Update the stored name in case it changed
        bluetoothScores.get(address)[0] = deviceName;
        // Outcome 1 counts a win, 2 a draw and 3 a loss. Any other value only renames the entry
        // and re-saves it. Example: {"Tab","2","0","1"} with outcome 3 becomes
        // {"Tab","2","0","2"}.
        switch (outcome) {
            case 1: // Player won
                int wins = Integer.parseInt(bluetoothScores.get(address)[1]) + 1;
                bluetoothScores.get(address)[1] = String.valueOf(wins);
                break;
            case 2: // Draw
                int draws = Integer.parseInt(bluetoothScores.get(address)[2]) + 1;
                bluetoothScores.get(address)[2] = String.valueOf(draws);
                break;
            case 3: // Player lost
                int losses = Integer.parseInt(bluetoothScores.get(address)[3]) + 1;
                bluetoothScores.get(address)[3] = String.valueOf(losses);
        }

        Json json = new Json();
        // The whole map is re-serialised on every call, under the same key that load decodes.
        String jsonStr = json.toJson(bluetoothScores, HashMap.class, String[].class);
        String encodedStr = Base64Coder.encodeString(jsonStr);
        prefs.putString("bluetooth_scores", encodedStr);
        return this;
    }

    // Record local area network game outcome
    public final Settings recordLanResult(String ipAddress, String deviceName, int outcome) {
        // Same bookkeeping as recordBluetoothResult, keyed by IP address and saved under
        // lan_scores.
        if (lanScores.get(ipAddress) == null) { // New entry
            lanScores.put(ipAddress, new String[] {deviceName, "0", "0", "0"});
        }

        lanScores.get(ipAddress)[0] = deviceName;

        switch (outcome) {
            case 1: // Player won
                int wins = Integer.parseInt(lanScores.get(ipAddress)[1]) + 1;
                lanScores.get(ipAddress)[1] = String.valueOf(wins);
                break;
            case 2: // Draw
                int draws = Integer.parseInt(lanScores.get(ipAddress)[2]) + 1;
                lanScores.get(ipAddress)[2] = String.valueOf(draws);
                break;
            case 3: // Player lost
                int losses = Integer.parseInt(lanScores.get(ipAddress)[3]) + 1;
                lanScores.get(ipAddress)[3] = String.valueOf(losses);
        }
        Json json = new Json();
        String jsonStr = json.toJson(lanScores, HashMap.class, String[].class);
        String encodedStr = Base64Coder.encodeString(jsonStr);
        prefs.putString("lan_scores", encodedStr);
        return this;
    }

    // Record multiplayer game result
    public final Settings recordMultiplayerResult(String deviceId, String deviceName, int outcome) {
        // Same bookkeeping again, keyed by device id and saved under multiplayer_scores.
        if (multiplayerScores.get(deviceId) == null) { // New entry
            multiplayerScores.put(deviceId, new String[]{deviceName, "0", "0", "0"});
        }

        multiplayerScores.get(deviceId)[0] = deviceName;

        switch (outcome) {
            case 1: // Player won
                int wins = Integer.parseInt(multiplayerScores.get(deviceId)[1]) + 1;
                multiplayerScores.get(deviceId)[1] = String.valueOf(wins);
                break;
            case 2: // Draw
                int draws = Integer.parseInt(multiplayerScores.get(deviceId)[2]) + 1;
                multiplayerScores.get(deviceId)[2] = String.valueOf(draws);
                break;
            case 3: // Player lost
                int losses = Integer.parseInt(multiplayerScores.get(deviceId)[3]) + 1;
                multiplayerScores.get(deviceId)[3] = String.valueOf(losses);
        }
        Json json = new Json();
        String jsonStr = json.toJson(multiplayerScores, HashMap.class, String[].class);
        jsonStr = Base64Coder.encodeString(jsonStr);
        prefs.putString("multiplayer_scores", jsonStr);
        return this;
    }

    // Puts a successfully used address first in the last five, without repeats, and stores them
    public final Settings addAddress(String address) {
        // The new array has the same length as the current one, five unless a stored list
        // differed, so the list never grows.
        String[] updated = new String[addresses.length];
        updated[0] = address;
        int i = 1;
        for (String old : addresses) {
            // Skips nulls and earlier copies of the address, and stops at the last slot, so the
            // oldest entry drops off when the list is full. [A,B,C,D,E] plus F gives [F,A,B,C,D];
            // [A,B,C,null,null] plus B gives [B,A,C,null,null].
            if (i < updated.length && old != null && !old.equals(address)) updated[i++] = old;
        }
        addresses = updated;
        prefs.putString("addresses", new Json().toJson(addresses, String[].class));
        // Unlike the other setters, this saves to storage immediately.
        prefs.flush();
        return this;
    }

    public final Settings clearFirstTime() {
        firstTime = false;
        prefs.putBoolean("firstTime", false);
        return this;
    }

    public final Settings setLoginOnStart(boolean login) {
        loginOnStart = login;
        prefs.putBoolean("loginOnStart", login);
        return this;
    }

    public final Settings setName(String newName) {
        name = newName;
        // Passing null changes only the field; the previously stored name stays and returns on the
        // next load.
        if (name != null) prefs.putString("name", name);
        return this;
    }

    public final Settings setNumInARow(int n) {
        // Setters store values as given, and range checks run only in load. A rows value of 20,
        // for example, is used for this session and becomes numInARow after the next load.
        numInARow = n;
        prefs.putInteger("numInARow", numInARow);
        return this;
    }

    public final Settings setPlayerFirst(boolean firstPlayer) {
        isPlayerFirst = firstPlayer;
        prefs.putBoolean("isPlayerFirst", isPlayerFirst);
        return this;
    }


    public final Settings setRows(int i) {
        rows = i;
        prefs.putInteger("rows", rows);
        return this;
    }

    public final Settings setCols(int i) {
        cols = i;
        prefs.putInteger("cols", cols);
        return this;
    }

    public final Settings setDepth(int d) {
        depth = d;
        prefs.putInteger("depth", depth);
        return this;
    }

    public final Settings markRated() {
        hasRated = true;
        prefs.putBoolean("hasRated", hasRated);
        return this;
    }

    public final Settings setTimesOpened(int num) {
        timesOpened = num;
        prefs.putInteger("timesOpened", timesOpened);
        return this;
    }

    public final Settings setMultiplayerNumInARow(int n) {
        multiplayerNumInARow = n;
        prefs.putInteger("mNumInARow", multiplayerNumInARow);
        return this;
    }

    public final Settings setMultiplayerRows(int i) {
        multiplayerRows = i;
        prefs.putInteger("mRows", multiplayerRows);
        return this;
    }

    public final Settings setMultiplayerCols(int i) {
        multiplayerCols = i;
        prefs.putInteger("mCols", multiplayerCols);
        return this;
    }

    public final Settings setMultiplayerTime(int i) {
        multiplayerTime = i;
        prefs.putInteger("mTime", multiplayerTime);
        return this;
    }

    public final Settings setMultiplayerFirst(int i) {
        multiplayerFirst = i;
        prefs.putInteger("mFirst", multiplayerFirst);
        return this;
    }


}
