/*
 * Starts the game, answers the sound question with YES, and checks soundOn and that the menu music
 * player reaches STARTED.
 */
package com.veldator.asniper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundQuestionTest {
    @Test
    public void yesTurnsTheSoundOnStartsTheMenuMusicAndOpensTheMainMenu() throws Exception {
        Host.start();
        // Menu.music() returns 0 before the answer, as no music is playing yet.
        assertEquals(0, Menu.music());
        // DOWN moves to YES, the second item, and SOFT1 confirms it.
        Host.press(Host.DOWN);
        Host.press(Host.SOFT1);
        Host.waitFor("the main menu", () -> GameMIDlet.menuState == 0);
        assertTrue(GameMIDlet.soundOn);
        assertEquals(Player.STARTED, Menu.music());
    }
}
