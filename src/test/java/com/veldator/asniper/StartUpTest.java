/*
 * Checks that after the splash and loading screens the game asks about sound, offering NO then
 * YES, drawn in gold.
 */
package com.veldator.asniper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameScreen;

public class StartUpTest {
    @Test
    public void theGamePassesSplashAndLoadingAndAsksForSound() {
        Host.start();
        GameScreen screen = Host.screen();
        assertEquals("ENABLE SOUND?", screen.lines[0]);
        assertEquals(2, screen.menuItems.size());
        assertEquals("NO", screen.menuItems.elementAt(0));
        assertEquals("YES", screen.menuItems.elementAt(1));
        // The sleep gives the screen time to paint before the gold pixels are counted.
        Host.sleep(100);
        assertTrue("the question and its answers are drawn in gold", Host.pixels(0xFFCC33) > 100);
    }
}
