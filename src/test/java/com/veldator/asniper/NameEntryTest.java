/*
 * Ends a game with 600 points against a table whose third score is 500, so the new score takes
 * rank 2. The name's letters are then edited with UP, DOWN and RIGHT, and FIRE enters ZCA at index
 * 2. That moves the lower entries down and drops the last score, 100.
 */
package com.veldator.asniper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import unnamed.BaseScreen;
import unnamed.GameScreen;
import unnamed.GameView;

public class NameEntryTest {
    @Test
    public void aGameEndingWithABetterScoreAsksForANameAndPutsItInTheTable() {
        GameMIDlet m = Host.start();
        GameMIDlet.random.setSeed(3);
        Menu.saved(m, "1;AAA;900;BBB;700;CCC;500;DDD;300;EEE;100;0;");
        Host.press(Host.FIRE);
        Host.press(Host.FIRE);
        Host.waitFor("the news", () -> GameMIDlet.menuState == 9);
        Host.press(Host.SOFT2);
        Host.waitFor("the game", () -> BaseScreen.canvas.painter instanceof GameView);
        // One life and 600 points make the next enemy shot end the game with a rank-2 score.
        GameMIDlet.lifeCount = 1;
        GameMIDlet.score = 600;
        Host.waitFor("an enemy", () -> Arrays.stream(GameMIDlet.targets).anyMatch(b -> b.kind != -1));
        Host.waitFor("its shot", () -> m.gameWorld.phase == 3);
        Host.waitFor("the fall that takes the last life", () -> GameMIDlet.lifeCount == 0);
        Host.waitFor("the end of the game", () -> Host.screen() != null);
        GameScreen s = Host.screen();
        assertEquals(11, GameMIDlet.menuState);
        assertEquals(2, GameMIDlet.newScoreRank);
        Host.press(Host.UP);
        // The first letter starts at A, and UP wraps it to Z.
        assertEquals('Z', s.currentLetter);
        Host.press(Host.RIGHT);
        Host.press(Host.DOWN);
        Host.press(Host.DOWN);
        // RIGHT moves to the second letter, and two DOWNs take it from A to C. The third letter
        // stays A.
        assertEquals(1, s.cursorPos);
        assertEquals('C', s.currentLetter);
        Host.press(Host.FIRE);
        Host.waitFor("the main menu", () -> GameMIDlet.menuState == 0);
        assertArrayEquals(new String[] {"AAA", "BBB", "ZCA", "CCC", "DDD"}, GameMIDlet.profileNames);
        assertArrayEquals(new int[] {900, 700, 600, 500, 300}, GameMIDlet.profileScores);
    }
}
