/*
 * Each test reaches the main menu through Menu.main and checks the result through GameMIDlet
 * statics, the GameScreen on show and colour counts of the last painted frame.
 */
package com.veldator.asniper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

import unnamed.GameScreen;

/** The options (sound, credits, high scores), help and the cheat code, played from the main menu. */
public class MenusTest {
    @Test
    public void theSoundItemSwitchesTheSoundItsLabelAndTheMusic() throws Exception {
        Menu.main();
        Menu.choose(1);
        assertEquals("SOUND OFF", Host.screen().menuItems.elementAt(0));
        Host.press(Host.FIRE);
        Host.waitFor("SOUND ON", () -> "SOUND ON".equals(Host.screen().menuItems.elementAt(0)));
        assertTrue(GameMIDlet.soundOn);
        // Turning the sound on starts the menu music's player, and turning it off leaves that
        // player PREFETCHED rather than unrealized.
        assertEquals(Player.STARTED, Menu.music());
        Host.press(Host.FIRE);
        Host.waitFor("SOUND OFF", () -> "SOUND OFF".equals(Host.screen().menuItems.elementAt(0)));
        assertFalse(GameMIDlet.soundOn);
        assertEquals(Player.PREFETCHED, Menu.music());
    }

    @Test
    public void theCreditsShowTheVersionTurnAPageEveryThreeSecondsAndEndOnTheMainMenu() {
        GameMIDlet m = Menu.main();
        Menu.choose(1);
        // The clock starts before the credits open, so the first page turn is expected after about
        // three seconds, between 2.9 and 4 s.
        long start = System.currentTimeMillis();
        Menu.choose(1);
        GameScreen s = Host.screen();
        assertEquals(5, GameMIDlet.menuState);
        assertEquals("1.0", m.getAppProperty("MIDlet-Version"));
        assertEquals("A SNIPER\nVERSION 1.0", s.lines[0]);
        Host.waitFor("page 2", () -> s.lineIndex == 1);
        long waited = System.currentTimeMillis() - start;
        assertTrue(waited >= 2900 && waited < 4000);
        // The logo is a 120 by 60 block of one colour, exactly 7200 pixels.
        Host.waitFor("the logo page", () -> s.lineIndex == 3 && Host.pixels(0xC08020) == 120 * 60);
        Host.waitFor("the main menu", () -> GameMIDlet.menuState == 0);
    }

    @Test
    public void theHighScoresShowTheFiveNamesAndScoresOfTheRecordStore() {
        GameMIDlet m = Menu.main();
        // Five name and score pairs follow the level field, and loadProgress reads them into
        // profileNames and profileScores in order.
        Menu.saved(m, "1;ZED;900;BOB;700;AL;500;DAN;300;EVE;100;0;");
        Menu.choose(1);
        Menu.choose(2);
        assertEquals(6, GameMIDlet.menuState);
        assertEquals("HIGH SCORES", Host.screen().lines[0]);
        assertArrayEquals(new String[] {"ZED", "BOB", "AL", "DAN", "EVE"}, GameMIDlet.profileNames);
        assertArrayEquals(new int[] {900, 700, 500, 300, 100}, GameMIDlet.profileScores);
        Host.waitFor("the table in white", () -> Host.pixels(0xFFFFFF) > 150);
        Host.press(Host.SOFT2);
        assertEquals(0, GameMIDlet.menuState);
    }

    @Test
    public void helpShowsItsPagesInABoxThatUpAndDownScroll() {
        Menu.main();
        Menu.choose(2);
        GameScreen s = Host.screen();
        assertEquals(3, GameMIDlet.menuState);
        assertEquals(5, s.lines.length);
        assertTrue(s.lines[0].startsWith("HOW TO PLAY\n"));
        Host.waitFor("the box", () -> Host.rgb(10, 100) == 0 && Host.rgb(10, 60) == 0x101850 && Host.pixels(0xFFCC33) > 100);
        // UP on the first page stays there, without the wrap the main menu has.
        Host.press(Host.UP);
        assertEquals(0, s.lineIndex);
        // Five DOWNs from page 0 stop at the last page, 4, with no wrap either.
        for (int i = 0; i < 5; i++) Host.press(Host.DOWN);
        assertEquals(4, s.lineIndex);
        Host.waitFor("the logo page", () -> Host.pixels(0xC08020) == 120 * 60);
        // 2 scrolls up like UP does.
        Host.press('2');
        assertEquals(3, s.lineIndex);
        Host.press(Host.SOFT2);
        assertEquals(0, GameMIDlet.menuState);
    }

    @Test
    public void theCheatCodeTypedOnTheMainMenuSetsTheFlag() {
        Menu.main();
        // Ten digits leave the flag unset, and only the final 8 and 4 complete the code.
        for (char c : "6462886462".toCharArray()) Host.press(c);
        assertFalse(GameMIDlet.cheatMode);
        Host.press('8');
        Host.press('4');
        assertTrue(GameMIDlet.cheatMode);
        assertEquals(0, GameMIDlet.menuState);
    }
}
