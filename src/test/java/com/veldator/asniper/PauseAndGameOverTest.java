/*
 * Drives the game through Host from the main menu into level 1, then checks pausing and game over
 * by pressing keys and polling the shared static state of GameMIDlet and GameWorld. Both tests
 * call play() first, and it returns the GameWorld once the game view is painting and phase is 0.
 * The first test pauses with two different keys, checks that GameWorld.now stands still and that
 * the pause menu is drawn, toggles sound twice, resumes and quits. The second leaves one life,
 * sets a score and follows phases 3 and 19 into the high-score entry.
 */
package com.veldator.asniper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.BaseScreen;
import unnamed.GameWorld;

/** Pause and game over, played on the MIDlet's own thread from the main menu on. */
public class PauseAndGameOverTest {
    /** From the sound question or the main menu into level 1 (skipping the news), until its banner is over. */
    private static GameWorld play() {
        GameMIDlet m = Menu.main();
        Host.press(Host.FIRE);
        // menuState 9 is taken as the news screen, which SOFT2 then skips.
        Host.waitFor("the news", () -> GameMIDlet.menuState == 9);
        Host.press(Host.SOFT2);
        // Both conditions must hold: the game view painting and phase 0, the point the test takes
        // as the banner being over.
        Host.waitFor("the level", () -> BaseScreen.canvas.painter == m.gameView && m.gameWorld.phase == 0);
        return m.gameWorld;
    }

    @Test
    public void aSoftKeyPausesAndTheMenuResumesTogglesSoundAndQuitsToTheMainMenu() {
        GameWorld w = play();
        // No pixel of the pause menu colour is on screen yet, so the later count above 2000 can
        // only come from the menu.
        assertEquals(0, Host.pixels(0x202040));
        // SOFT1 is sent as a separate down and up; the second pause does the same with the raw key
        // code -7.
        Host.down(Host.SOFT1);
        Host.up(Host.SOFT1);
        Host.waitFor("the pause", () -> w.paused);
        // The first sleep lets the pause settle before now is read; the 300 ms after it must leave
        // now unchanged.
        Host.sleep(100);
        long now = GameWorld.now;
        Host.sleep(300);
        assertEquals("the game stands still", now, GameWorld.now);
        assertTrue("the pause menu", Host.pixels(0x202040) > 2000);
        boolean sound = GameMIDlet.soundOn;
        // DOWN and FIRE pick the second item, which toggles soundOn; the next FIRE toggles it
        // back, so the selection stays on that item.
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        assertEquals(!sound, GameMIDlet.soundOn);
        Host.press(Host.FIRE);
        assertEquals(sound, GameMIDlet.soundOn);
        // UP returns to the first item, which resumes; the wait also needs now to pass the paused
        // value by 300, showing the clock runs again.
        Host.press(Host.UP);
        Host.press(Host.FIRE);
        Host.waitFor("the game going on", () -> !w.paused && GameWorld.now > now + 300);
        Host.down(-7);
        Host.up(-7);
        Host.waitFor("the pause", () -> w.paused);
        // Two DOWNs reach the third item, which quits to the main menu with currentLevel still 1.
        Host.press(Host.DOWN);
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        Host.waitFor("the main menu", () -> GameMIDlet.menuState == 0 && Host.screen() != null);
        assertEquals(1, GameMIDlet.currentLevel);
    }

    @Test
    public void afterTheLastLifeComeGameOverAndTheHighScoreEntry() {
        GameWorld w = play();
        // With one life left the next hit ends the game; score 700 is expected to take rank 0 in
        // the table.
        GameMIDlet.lifeCount = 1;
        GameMIDlet.score = 700;
        // Phase 3 is waited for first as the enemy's shot, then phase 19 as game over; no key is
        // pressed.
        Host.waitFor("the enemy's shot", () -> w.phase == 3);
        Host.waitFor("game over", () -> w.phase == 19);
        Host.waitFor("the high-score entry", () -> GameMIDlet.menuState == 11 && Host.screen() != null);
        assertEquals(0, GameMIDlet.newScoreRank);
        // FIRE confirms the entry, after which profileScores[0] holds 700 and currentLevel is back
        // at 1.
        Host.press(Host.FIRE);
        Host.waitFor("the main menu", () -> GameMIDlet.menuState == 0);
        assertEquals(700, GameMIDlet.profileScores[0]);
        assertEquals(1, GameMIDlet.currentLevel);
    }
}
