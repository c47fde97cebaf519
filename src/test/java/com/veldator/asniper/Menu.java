package com.veldator.asniper;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.media.Player;

import unnamed.SoundManager;

/** Helper of the menu tests: reach the main menu, choose an item, read the menu music. */
final class Menu {
    /** Starts the MIDlet if needed, answers the sound question with "no" and goes back to the main menu. */
    static GameMIDlet main() {
        // Menu state -1 is the sound question, which FIRE answers with no. Any other menu is
        // backed out of with SOFT2 until state 0 shows.
        GameMIDlet m = Host.start();
        while (GameMIDlet.menuState != 0) Host.press(GameMIDlet.menuState == -1 ? Host.FIRE : Host.SOFT2);
        return m;
    }

    /** Moves the selection down to item i and selects it. */
    static void choose(int i) {
        while (Host.screen().selectedIndex != i) Host.press(Host.DOWN);
        // This only terminates if item i exists, because DOWN is pressed until the selection
        // reaches it.
        Host.press(Host.FIRE);
    }

    /** The state of the menu music's player (Player.STARTED while it plays); 0 before it was ever played. */
    static int music() throws Exception {
        // Reaches the private sound list by reflection. The menu music's player stays null until
        // the music first plays, so the state reads as 0.
        Field f = SoundManager.class.getDeclaredField("sounds");
        f.setAccessible(true);
        Object sound = ((Vector) f.get(SoundManager.instance())).elementAt(GameMIDlet.menuMusic);
        f = sound.getClass().getDeclaredField("player");
        f.setAccessible(true);
        Player p = (Player) f.get(sound);
        return p == null ? 0 : p.getState();
    }

    /** Stores a progress record as saveProgress does and has the game read it back, as it does at its start. */
    static void saved(GameMIDlet m, String record) {
        // This is the same record store key and field layout that the progress tests read back.
        GameMIDlet.writeRecord("ASNIPERDAT", record);
        m.loadProgress();
    }
}
