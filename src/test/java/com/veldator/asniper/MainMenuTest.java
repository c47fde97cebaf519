/*
 * Answers the sound question with FIRE, which leaves the sound off, then checks the four main
 * items. UP on PLAY wraps to EXIT, and 8 wraps back to PLAY. 2 then returns to EXIT, and FIRE
 * there ends the MIDlet's thread.
 */
package com.veldator.asniper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.GameScreen;

public class MainMenuTest {
    @Test
    public void noKeepsTheSoundOffTheMainMenuWrapsAroundAndExitEndsTheMidlet() {
        GameMIDlet m = Host.start();
        Host.press(Host.FIRE);
        Host.waitFor("the main menu", () -> GameMIDlet.menuState == 0);
        assertFalse(GameMIDlet.soundOn);
        GameScreen s = Host.screen();
        assertEquals(Arrays.asList("PLAY", "OPTIONS", "HELP", "EXIT"), s.menuItems);
        Host.press(Host.UP);
        assertEquals(3, s.selectedIndex);
        Host.waitFor("the highlight on EXIT", () -> Host.rgb(120, 198) == 0x4060C0 && Host.rgb(120, 153) != 0x4060C0);
        Host.press('8');
        assertEquals(0, s.selectedIndex);
        // 2 moves up from PLAY, wrapping to EXIT again.
        Host.press('2');
        Host.press(Host.FIRE);
        Host.waitFor("the host to close the MIDlet", () -> !m.thread.isAlive() && MIDletBridge.getCurrentMIDlet() != m);
    }
}
