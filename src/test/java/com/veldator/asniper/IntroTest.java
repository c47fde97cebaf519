/*
 * Starts a new game over a save at level 5, which goes through the confirmation, where item 1 is
 * YES. It then walks through the news and the briefing, checking their text, the colours of the
 * newsreader's mouth and eyelids, and the line that advances on its own after five seconds. Soft
 * key 2 leaves the briefing for level 1.
 */
package com.veldator.asniper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.BaseScreen;
import unnamed.GameScreen;
import unnamed.GameView;

public class IntroTest {
    @Test
    public void aNewGameStartsAtLevelOneWithTheNewsAndTheBriefing() {
        GameMIDlet m = Menu.main();
        Menu.saved(m, "5;AAA;0;AAA;0;AAA;0;AAA;0;AAA;0;0;");
        Menu.choose(0);
        Menu.choose(1);
        Menu.choose(1);
        assertEquals(1, GameMIDlet.currentLevel);
        Host.waitFor("the news", () -> GameMIDlet.menuState == 9);
        GameScreen s = Host.screen();
        assertArrayEquals(new String[] {"GOOD EVENING.", "TERRORISTS HAVE", "TAKEN THE CITY."}, s.lines);
        Host.waitFor("the newsreader's mouth open", () -> Host.pixels(0x993333) > 0);
        Host.waitFor("the newsreader's mouth shut", () -> Host.pixels(0x993333) == 0);
        Host.waitFor("the newsreader's eyelids", () -> Host.pixels(0x101010) > 0);
        Host.press(Host.FIRE);
        Host.press(Host.SOFT1);
        assertEquals(2, s.lineIndex);
        Host.press('5');
        // The clock starts as the page opens. The 4.8 to 6.5 s window allows for the 150-ms press
        // pause and the 20-ms polling.
        long start = System.currentTimeMillis();
        assertArrayEquals(new String[] {"THE POLICE HAVE", "CALLED IN A SNIPER."}, s.lines);
        Host.waitFor("the next line after 5 s", () -> s.lineIndex == 1);
        long waited = System.currentTimeMillis() - start;
        assertTrue(waited >= 4800 && waited < 6500);
        Host.press(Host.FIRE);
        assertEquals(10, GameMIDlet.menuState);
        assertArrayEquals(new String[] {"LEVEL 1.", "CLEAR THE OFFICES", "DOWNTOWN."}, s.lines);
        Host.waitFor("the lieutenant", () -> Host.pixels(0x556B2F) > 1000 && Host.pixels(0xFFCC33) > 20);
        // Soft key 2 skips the rest of the briefing and starts the game.
        Host.press(Host.SOFT2);
        Host.waitFor("the game", () -> BaseScreen.canvas.painter instanceof GameView);
        assertEquals(2, GameMIDlet.state);
        assertEquals(1, GameMIDlet.currentLevel);
    }
}
