/*
 * Drives the whole MIDlet through Host key presses and waits on shared GameMIDlet state to check
 * how boss levels end. play seeds the random generator with the level so that each run repeats. It
 * moves from the main menu to the boss's message and pages past it. The first test loses the last
 * life on level 4. The second test makes the level-10 boss die, and each test then checks the
 * saved level, the news pages and the score stored by the name entry.
 */
package com.veldator.asniper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameWorld;
import unnamed.Target;

/** How a boss level ends the game, played in the running MIDlet from the main menu on. */
public class BossEndingTest {

    /** From the main menu, continues the game at a boss level and pages through the boss's message. */
    private static GameWorld play(int level) {
        GameMIDlet m = Menu.main();
        // Seeding with the level number makes the boss fight repeat identically on every run.
        GameMIDlet.random.setSeed(level);
        GameMIDlet.currentLevel = level;
        Host.press(Host.FIRE);
        Host.waitFor("continue or new game", () -> GameMIDlet.menuState == 1);
        Host.press(Host.FIRE);
        Host.waitFor("the boss's message", () -> m.gameWorld != null && m.gameWorld.phase == 15);
        // Two presses page through the boss's message, which starts the fight.
        Host.press(Host.FIRE);
        Host.press(Host.FIRE);
        return m.gameWorld;
    }

    private static void enterName() {
        // The name entry is ready only when its menu state is set and its screen is showing.
        Host.waitFor("the name entry", () -> GameMIDlet.menuState == 11 && Host.screen() != null);
        Host.press(Host.FIRE);
        Host.waitFor("the main menu", () -> GameMIDlet.menuState == 0);
    }

    @Test
    public void losingTheLastLifeOnABossLevelGoesBackALevelThenToTheNameEntry() {
        Host.start();
        // One life means the first hit the player takes ends the game.
        GameMIDlet.lifeCount = 1; // a boss level keeps the lives it is started with
        GameWorld w = play(4);
        GameMIDlet.score = 700;
        Host.waitFor("game over", () -> w.phase == 19);
        enterName();
        assertEquals(700, GameMIDlet.profileScores[0]);
        // Losing on level 4 saves level 3.
        assertEquals(3, GameMIDlet.currentLevel);
        Host.press(Host.FIRE);
        Host.waitFor("continue or new game", () -> GameMIDlet.menuState == 1);
        // The continue menu now leads with the item from textLines[9].
        assertEquals(GameMIDlet.textLines[9], Host.screen().menuItems.elementAt(0));
        Host.press(Host.SOFT2);
    }

    @Test
    public void afterTheLastBossComeTheEndingNewsAndTheNameEntryAndTheSavedLevelIsOne() {
        GameWorld w = play(10);
        // This runs on each poll: it sets the live boss to 1 health, aims 2 units inside its
        // origin and fires. A boss message (phase 15) is paged on, and the wait ends at phase 16.
        Host.waitFor("the boss's last hit", () -> {
            for (Target boss : GameMIDlet.targets) {
                if (boss.kind == 4 && boss.state == 0 && w.phase == 0) {
                    boss.health = 1; // the fight itself is BossLevelTest's
                    GameMIDlet.aimX = boss.node.worldX + 2;
                    GameMIDlet.aimY = boss.node.worldY + 2;
                    Host.down(Host.FIRE); // held across a game tick, as a player's key
                    Host.sleep(60);
                    Host.up(Host.FIRE);
                }
            }
            if (w.phase == 15) Host.press(Host.FIRE);
            return w.phase == 16;
        });
        Host.waitFor("the ending news", () -> GameMIDlet.menuState == 12 && Host.screen() != null);
        // The regex matches a literal backslash followed by t, so the first page is the text
        // before that sequence.
        assertEquals(GameMIDlet.textLines[39].split("\\\\t")[0], Host.screen().pages[0]);
        assertEquals(1, GameMIDlet.currentLevel);
        // The saved record starts with level 1, so the next game begins from the start.
        assertTrue(GameMIDlet.readRecord("ASNIPERDAT").startsWith("1;"));
        int score = GameMIDlet.score;
        assertTrue(score > 0);
        // FIRE is pressed on each poll until the news screen is left.
        Host.waitFor("the end of the news", () -> {
            Host.press(Host.FIRE);
            return GameMIDlet.menuState != 12;
        });
        enterName();
        assertEquals(score, GameMIDlet.profileScores[GameMIDlet.newScoreRank]);
    }
}
