/*
 * Plays the PLAY menu with a saved record, in which the first field is the level, here 3. PLAY
 * offers CONTINUE and NEW GAME. NEW GAME asks for confirmation, and NO brings back the main menu.
 * CONTINUE then closes two curtains and starts the game at the saved level.
 */
package com.veldator.asniper;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import unnamed.BaseScreen;
import unnamed.GameView;

public class ContinueTest {
    @Test
    public void withASavedLevelPlayOffersContinueWhichFadesAndStartsThatLevel() {
        GameMIDlet m = Menu.main();
        Menu.saved(m, "3;AAA;0;AAA;0;AAA;0;AAA;0;AAA;0;0;");
        Menu.choose(0);
        assertEquals(1, GameMIDlet.menuState);
        assertEquals(Arrays.asList("CONTINUE", "NEW GAME"), Host.screen().menuItems);
        Menu.choose(1);
        assertEquals(7, GameMIDlet.menuState);
        assertEquals("A NEW GAME WILL\nERASE YOUR PROGRESS.\nARE YOU SURE?", Host.screen().lines[0]);
        assertEquals(Arrays.asList("NO", "YES"), Host.screen().menuItems);
        // FIRE picks the first item, NO, which returns to the main menu without erasing anything.
        Host.press(Host.FIRE);
        assertEquals(0, GameMIDlet.menuState);
        Menu.choose(0);
        Menu.choose(0);
        Host.waitFor("two even curtains closing", () -> {
            int[] c = new int[208];
            // Reads column 88 of the 208-row buffer. The curtains are black bands grown from the
            // top and the bottom, and equal heights between 11 and 89 rows show that they close
            // evenly.
            BaseScreen.canvas.buffer.image.getRGB(c, 0, 1, 88, 0, 1, 208);
            int top = 0, bottom = 0;
            while (top < 208 && (c[top] & 0xFFFFFF) == 0) top++;
            while (bottom < 208 && (c[207 - bottom] & 0xFFFFFF) == 0) bottom++;
            return top > 10 && top < 90 && top == bottom;
        });
        Host.waitFor("the game", () -> BaseScreen.canvas.painter instanceof GameView);
        assertEquals(2, GameMIDlet.state);
        assertEquals(3, GameMIDlet.currentLevel);
    }
}
