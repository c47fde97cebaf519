/*
 * Plays odd levels on their shipped data in 20-ms steps of game time, through a static world
 * shared by helpers that build on one another. start resets the score, seeds the random source and
 * loads the level. enemy picks the live enemy with the least time left, shoot zooms in and fires
 * at a node offset, and play loops reloads and shots inside Host.until. spawn forces the wave's
 * spawn table to a single kind and waits for such a target.
 */
package com.veldator.asniper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Test;

import unnamed.Building;
import unnamed.GameView;
import unnamed.GameWorld;
import unnamed.Target;

/** The jobs of a normal (odd) level, played through GameWorld and GameView on the shipped level data. */
public class NormalLevelTest {
    /**
     * Static so the static helpers and lambdas can reach it; each call to start replaces it.
     */
    private static GameWorld w;

    /**
     * The seed fixes which targets, items and weather appear, so each test's numbers repeat.
     */
    private static GameWorld start(int level, long seed) {
        Host.idle();
        GameMIDlet.random.setSeed(seed);
        GameMIDlet.score = 0;
        return w = Host.level(level);
    }

    /** The live enemy whose timer runs out first, or null. */
    private static Target enemy() {
        // Only kinds 0 to 2 in state 0 count, so kind 3, the civilian, is never chosen.
        Target e = null;
        for (Target t : GameMIDlet.targets)
            if (t.kind >= 0 && t.kind < 3 && t.state == 0 && (e == null || t.duration < e.duration)) e = t;
        return e;
    }

    /** Zooms in if needed, lays the aim on the target's node plus (dx, dy) and fires once. */
    private static void shoot(Target t, int dx, int dy) {
        if (GameMIDlet.zoom < 4096) {
            Host.tap(w, '5');
            // The 400 ms cover the rifle coming up and the zoom reaching 4096, as the zoom test
            // shows.
            Host.run(w, 400);
        }
        // Also waits for phase 0, so that no shot is tried during a reload, a banner or a pan.
        Host.until(w, "ready rifle", () -> GameWorld.now > w.nextShotTime && w.phase == 0);
        // Callers use (3, 1) for a head shot worth 500, and (3, 5) for a body shot worth 100.
        GameMIDlet.aimX = t.node.worldX + dx;
        GameMIDlet.aimY = t.node.worldY + dy;
        Host.tap(w, '5');
    }

    @Test
    public void aLevelOpensWithItsBannerThenTheSceneWithHudWeatherAndSearchlight() {
        start(1, 2);
        Host.paint();
        // Phase 18 is the banner that opens each wave.
        assertEquals(18, w.phase);
        assertTrue("the banner's frame", Host.pixels(0x202040) > 2000);
        Host.until(w, "end of the banner", () -> w.phase == 0);
        assertEquals("the wave's building takes targets", 1, GameMIDlet.visibleBuildings.length);
        Host.paint();
        assertEquals(0, Host.pixels(0x202040));
        // The crosshair's colour covers exactly 15 by 15 pixels.
        assertEquals("the crosshair", 15 * 15, Host.pixels(0x00FF00));
        assertTrue("the HUD strip", Host.pixels(0x1A1A1A) > 176 * 15);
        assertNotEquals(0, GameMIDlet.weatherType);
        // weatherType 1 is snow, drawn white, and any other nonzero type is rain, in its blue.
        assertTrue("snow or rain", Host.pixels(GameMIDlet.weatherType == 1 ? 0xFFFFFF : 0x9999FF) > 20);
        Host.until(w, "the searchlight", () -> w.wanderStage > 0 && w.wanderX > 20);
        int x = w.wanderX, y = w.wanderY;
        Host.paint();
        // On screen, the glow sits 21 pixels below wanderY, at x = wanderX.
        assertEquals("the glow at the searchlight's spot", 0x12AAFF, Host.rgb(x, 21 + y));
        Host.run(w, 1500);
        assertTrue("the searchlight moves", x != w.wanderX || y != w.wanderY);
    }

    @Test
    public void arrowsMoveTheAimWithinTheViewFiveZoomsInThroughTheRifleAndSevenZoomsOut() {
        start(1, 2);
        Host.until(w, "end of the banner", () -> w.phase == 0);
        // Each row holds a key, the expected aimX or -1 to skip it, the expected aimY or -1, and a
        // hold time in ms. Long holds show the aim stopping at 176, 0, 10 and bottomTextY.
        int[][] moves = {{Host.RIGHT, 176, -1, 1000}, {'4', 0, -1, 1900}, {Host.UP, -1, 10, 1100}, {'8', -1, GameView.bottomTextY, 1900}};
        for (int[] m : moves) {
            Host.down(m[0]);
            Host.run(w, m[3]);
            Host.up(m[0]);
            Host.run(w, 200);
            if (m[1] >= 0) assertEquals(m[1], GameMIDlet.aimX);
            if (m[2] >= 0) assertEquals(m[2], GameMIDlet.aimY);
        }
        Host.tap(w, '5');
        assertEquals("the rifle comes up", 11, w.phase);
        Host.paint();
        assertTrue("the rifle", Host.pixels(0x3B3B2E) > 1000);
        Host.run(w, 400);
        assertEquals(4096, GameMIDlet.zoom);
        assertEquals(0, w.phase);
        // Once zoomed in, the scope clips at x 17.
        assertEquals("the scope's clip", 17, GameMIDlet.clipLeft);
        Host.paint();
        // The mask fills all of the 176 by 208 screen except a round opening about 143 pixels
        // across, and 2000 pixels allow for its edge and overlays.
        assertTrue("the scope mask", Host.pixels(0x1A1A1A) > 176 * 208 - 143 * 143 - 2000);
        Host.tap(w, '7');
        Host.run(w, 400);
        assertEquals(1024, GameMIDlet.zoom);
        assertEquals(0, w.phase);
    }

    @Test
    public void aZoomedShotSpendsARoundScoresRaisesDustOnAWallAndNineReloadsSix() {
        start(1, 3);
        Host.until(w, "an enemy", () -> enemy() != null);
        Target t = enemy();
        shoot(t, 3, 1);
        // Six rounds, less one spent.
        assertEquals("a round leaves", 5, GameMIDlet.roundsLeft);
        assertEquals("head shot", 500, GameMIDlet.score);
        assertEquals(1, t.state);
        assertEquals(GameMIDlet.textLines[16], GameMIDlet.statusText);
        assertTrue("the impact picture", GameWorld.now < w.hitMarkUntil);
        Host.paint();
        assertTrue("+500 and HEADSHOT!", Host.pixels(0xFFFFFF) > 100);
        // This spot in level 1's view is wall, so the shot raises dust, whose two effect types sum
        // to 3.
        GameMIDlet.aimX = 20;
        GameMIDlet.aimY = 84;
        Host.until(w, "a ready rifle", () -> GameWorld.now > w.nextShotTime);
        Host.tap(w, '5');
        assertEquals("dust", 3, w.effectType[0] + w.effectType[1]);
        Host.until(w, "the dust settles", () -> w.effectType[0] + w.effectType[1] == 0);
        // Four more shots after the two above empty the rifle.
        for (int i = 0; i < 4; i++) {
            Host.until(w, "a ready rifle", () -> GameWorld.now > w.nextShotTime);
            Host.tap(w, '5');
        }
        assertEquals(0, GameMIDlet.roundsLeft);
        Host.until(w, "a ready rifle", () -> GameWorld.now > w.nextShotTime);
        Host.tap(w, '5');
        // An empty rifle raises no effect, which shows that no shot was fired.
        assertEquals("no round, no shot", 0, w.effectType[0] + w.effectType[1]);
        Host.paint();
        // 9 refills to 6 rounds, and the view dips in phase 1, then comes back zoomed out at 1024.
        Host.tap(w, '9');
        assertEquals(6, GameMIDlet.roundsLeft);
        assertEquals("the view dips to reload", 1, w.phase);
        Host.until(w, "the end of the reload", () -> w.phase == 0);
        assertEquals(1024, GameMIDlet.zoom);
    }

    @Test
    public void aTargetsTimerRunsGreenYellowRedThenItFiresAndTakesTheVestOrALife() {
        start(1, 4);
        Host.until(w, "an enemy", () -> enemy() != null);
        Target t = enemy();
        assertEquals(0x00FF00, t.barColor);
        Host.until(w, "yellow", () -> t.barColor == 0xFFFF00);
        // The bar turns yellow once under 3000 ms remain, and the check catches it on the first
        // 20-ms tick after that.
        assertTrue(t.duration < 3000 && t.duration >= 2980);
        Host.until(w, "red", () -> t.barColor == 0xFF0000);
        assertTrue(t.duration < 1000 && t.duration >= 980);
        // A pending vest takes the first enemy shot, so phase stays 0 and no life is lost.
        GameMIDlet.bonusPending = true;
        Host.until(w, "the shot", () -> t.state == 4);
        Host.run(w, 20);
        assertEquals("the vest is lost instead", false, GameMIDlet.bonusPending);
        assertEquals(0, w.phase);
        assertEquals(5, GameMIDlet.lifeCount);
        Host.until(w, "the next shot", () -> w.phase == 3);
        Host.paint();
        // The hurt marker is a 36 by 39 rectangle of its colour.
        assertTrue("the hurt marker", Host.pixels(0xAA0000) == 36 * 39);
        assertTrue("the message", Host.pixels(0x202040) > 2000);
        Host.until(w, "the fall", () -> w.phase != 3);
        // The second shot costs a life, and the wave restarts at its banner with 3 enemies left.
        assertEquals(4, GameMIDlet.lifeCount);
        assertEquals("the wave starts again", 18, w.phase);
        assertEquals(3, GameMIDlet.enemiesLeft);
    }

    /** Plays until done: reloads an empty rifle and shoots every enemy in the head (all of them, or those about to fire). */
    private static void play(String what, boolean all, BooleanSupplier done) {
        // Each tick reloads an empty rifle in phase 0, or else shoots the enemy with the least
        // time left, when all is set or that enemy has under 2000 ms. shoot runs ticks of its own,
        // so one check can span many ticks.
        Host.until(w, what, () -> {
            Target t = enemy();
            if (w.phase == 0 && GameMIDlet.roundsLeft == 0) Host.tap(w, '9');
            else if (w.phase == 0 && t != null && (all || t.duration < 2000)) shoot(t, 3, 1);
            return done.getAsBoolean();
        });
    }

    @Test
    public void aClearedWavePansToTheNextAndTheLastWaveEndsTheLevel() {
        start(1, 5);
        play("the end of wave 1", true, () -> w.phase == 8);
        // Phase 8 ends wave 1 with sectionIndex 1, and a pan (phase 10) and the next banner
        // follow.
        assertEquals(1, GameMIDlet.sectionIndex);
        Host.until(w, "the pan", () -> w.phase == 10);
        Host.until(w, "the next wave's banner", () -> w.phase == 18);
        assertEquals(2, GameMIDlet.sectionIndex);
        // The camera pans to x 200, and the aim is put back 88 pixels into the new view.
        assertEquals(200, GameWorld.cameraX);
        assertEquals(200 + 88, GameMIDlet.aimX);
        assertEquals(GameMIDlet.levelObjects[1], GameMIDlet.visibleBuildings[0]);
        play("the end of the level", true, () -> w.phase == 7);
        assertEquals(2, GameMIDlet.currentLevel);
        assertEquals(-1, GameMIDlet.sectionIndex);
    }

    @Test
    public void bonusItemsGiveTheVestKillAllSpecialBulletsAndAnExtraLife() {
        start(1, 21);
        boolean[] got = new boolean[14];
        Target item = GameMIDlet.specialTarget;
        while (!(got[10] && got[11] && got[12] && got[13])) {
            // The check sets maxActive to 0 on every call, so no new enemies come. It waits for an
            // item of kind 10 to 13 not yet collected.
            play("an item", false, () -> (GameMIDlet.maxActive = 0) == 0 && w.phase == 0 && item.kind > 9 && !got[item.kind]);
            int kind = item.kind, lives = GameMIDlet.lifeCount;
            if (kind == 11) {
                // The kill-all item needs two enemies out, so that both can be seen to die.
                GameMIDlet.maxActive = 2;
                Host.until(w, "two enemies", () -> GameMIDlet.enemiesActive == 2);
            }
            int score = GameMIDlet.score, left = GameMIDlet.enemiesLeft;
            shoot(item, 1, 1);
            assertEquals(-1, item.kind);
            got[kind] = true;
            // Item kinds 10 to 13 show textLines 23 to 26.
            assertEquals(GameMIDlet.textLines[23 + kind - 10], GameMIDlet.statusText);
            if (kind == 10) assertTrue("the vest", GameMIDlet.bonusPending);
            // Special bullets last 15000 ms from the shot, which landed one tick before now.
            if (kind == 12) assertEquals(GameWorld.now - 20 + 15000, GameMIDlet.bonusUntil);
            // The extra life is capped at 9.
            if (kind == 13) assertEquals(Math.min(9, lives + 1), GameMIDlet.lifeCount);
            if (kind == 10 || kind == 12) {
                long shot = GameWorld.now;
                play("a second", false, () -> GameWorld.now >= shot + 1000);
                Host.paint();
                // After a second, the HUD shows a 14 by 14 icon, green for the vest and gold for
                // special bullets.
                assertEquals("its HUD icon", 14 * 14, Host.pixels(kind == 10 ? 0x33AA33 : 0xFFD700));
            }
            if (kind == 12) {
                long end = GameMIDlet.bonusUntil;
                play("the end of special targets", false, () -> !GameMIDlet.bonusActive);
                assertTrue(GameWorld.now >= end);
            }
            if (kind == 11) {
                assertEquals("lightning", 5, w.effectType[0] + w.effectType[1]);
                Host.until(w, "the strike", () -> w.phase == 0);
                // The strike scores 1000, and two ticks later both enemies are off the count.
                assertEquals(score + 1000, GameMIDlet.score);
                Host.run(w, 40);
                assertEquals("both enemies die", left - 2, GameMIDlet.enemiesLeft);
            }
            // 7 zooms out before the search for the next item.
            Host.tap(w, '7');
        }
    }

    @Test
    public void losingTheLastLifeShowsGameOverAndKeepsTheLevel() {
        start(3, 7);
        GameMIDlet.lifeCount = 1;
        Host.until(w, "the enemy's shot", () -> w.phase == 3);
        // Phase 19 is game over, with GameMIDlet.state at 1.
        Host.until(w, "game over", () -> w.phase == 19);
        Host.paint();
        assertTrue("the message", Host.pixels(0x202040) > 2000);
        assertEquals(1, GameMIDlet.state);
        Host.until(w, "the end of the game", () -> w.phase == 7);
        assertEquals("the level is kept", 3, GameMIDlet.currentLevel);
        // The level stays at 3, and the lives are back to 5 for the next try.
        assertEquals(5, GameMIDlet.lifeCount);
    }

    /** Makes the wave's spawn table {kind}, waits for such a target (phase 2: shielded) and zooms in on it. */
    private static Target spawn(int kind, int phase) {
        // Replaces wave table 0, so only this kind spawns. Phase 2 asks for a shielded target.
        GameMIDlet.spawnKinds[0] = new int[] {kind};
        Target[] found = new Target[1];
        Host.until(w, "kind " + kind, () -> {
            // Keeps the last match in the array.
            for (Target t : GameMIDlet.targets) if (t.kind == kind && t.state == 0 && t.phase == phase) found[0] = t;
            return found[0] != null && w.phase == 0;
        });
        if (GameMIDlet.zoom < 4096) {
            Host.tap(w, '5');
            Host.run(w, 400);
        }
        return found[0];
    }

    @Test
    public void hitboxIdsDecideHeadBodyLegsHostageAndShield() {
        start(1, 8);
        // 50 lives keep the enemies' shots during this long test from ending the game.
        GameMIDlet.lifeCount = 50;
        // Each row holds a kind, a dx and dy from the node, and the hitbox id pickAt must return.
        // For example, kind 0 at (3, 1) gives 2, and at (0, -3) it gives -1.
        int[][] hits = {{0, 3, 1, 2}, {0, 3, 5, 3}, {0, 3, 8, 4}, {0, -3, 4, -1}, {1, 3, 1, 2}, {1, 7, 6, 7}, {1, 1, 6, 3},
            {2, 3, 8, 5}, {3, 4, 5, 3}};
        for (int[] h : hits) {
            Target t = spawn(h[0], 0);
            assertEquals("kind " + h[0] + " at " + h[1] + "," + h[2], h[3], t.pickAt(t.node.worldX + h[1], t.node.worldY + h[2]));
        }
        int score = GameMIDlet.score;
        Target t = spawn(0, 0);
        shoot(t, 3, 5);
        assertEquals("body shot", score + 100, GameMIDlet.score);
        t = spawn(2, 2);
        shoot(t, 3, 5);
        assertEquals("the shield turns the shot", 0, t.state);
        assertEquals("and the enemy retreats", 1, t.phase);
        // With special bullets active for 15 s and the shield put back, the shot goes through, and
        // a second body shot brings the score to +200.
        GameMIDlet.bonusActive = true;
        GameMIDlet.bonusUntil = GameWorld.now + 15000;
        t.phase = 2;
        shoot(t, 3, 5);
        assertEquals("special targets go through", 1, t.state);
        assertEquals(score + 200, GameMIDlet.score);
        // Hitting a civilian costs 1000, taking 2000 to 1000.
        GameMIDlet.score = 2000;
        Target civilian = spawn(3, 0);
        shoot(civilian, 4, 5);
        assertEquals(GameMIDlet.textLines[37], GameMIDlet.statusText);
        Host.until(w, "the civilian's fall", () -> civilian.kind == -1);
        assertEquals(1000, GameMIDlet.score);
        Target holder = spawn(1, 0);
        // On kind 1, (7, 6) is hitbox 7, the hostage, and hitting it costs the remaining 1000.
        shoot(holder, 7, 6);
        assertEquals("the hostage is hit", 3, holder.state);
        Host.until(w, "the hostage's fall", () -> holder.state == 0);
        assertEquals(0, GameMIDlet.score);
    }

    @Test
    public void everyOddLevelPutsTargetsInFreeWindowsOfTheBuildingInView() {
        for (int n = 1; n <= 9; n += 2) {
            // The seed equals the level, so each odd level has its own fixed run.
            start(n, n);
            Building b = GameMIDlet.levelObjects[0];
            assertArrayEquals(new Building[] {b}, GameMIDlet.visibleBuildings);
            assertFalse("the next wave's building is out of view",
                    GameMIDlet.levelObjects[1].updateScreenRect(GameWorld.cameraX, GameWorld.cameraY, 0, 0));
            assertArrayEquals("all its cells are in view", new int[] {0, 0, b.cols - 1, b.rows - 1}, b.bounds);
            // pendingSpawns starts at one per cell and drops by one per placed target.
            assertEquals(b.cols * b.rows, b.pendingSpawns);
            Host.until(w, "a target", () -> GameMIDlet.enemiesActive == 1);
            // Reads slot 1 when slot 0 is empty, that is, when it has kind -1.
            Target t = GameMIDlet.targets[GameMIDlet.targets[0].kind == -1 ? 1 : 0];
            // Read on the first tick, the timer is 20 below its full length: 10000 for kind 3, and
            // 8600 - 200n for enemies, for example 8400 at level 1.
            assertEquals("its timer", t.kind == 3 ? 10000 : 8600 - 200 * n, t.duration + 20);
            assertEquals("in its cell", b.worldX + t.cellX * b.width / b.cols, t.node.worldX);
            assertEquals(b.worldY + t.cellY * b.height / b.rows, t.node.worldY);
            assertEquals("a cell less is free", b.cols * b.rows - 1, b.pendingSpawns);
            // sectionData[0][5] is the wave's cap on active targets, and three more seconds must
            // not exceed it.
            Host.until(w, "more targets", () -> GameMIDlet.enemiesActive == GameMIDlet.sectionData[0][5]);
            Host.run(w, 3000);
            assertEquals("no more than the wave allows", GameMIDlet.sectionData[0][5], GameMIDlet.enemiesActive);
            Set<Integer> cells = new HashSet<>();
            // cellX * 8 + cellY gives each cell its own key while cellY stays below 8.
            for (Target o : GameMIDlet.targets) if (o.kind != -1) cells.add(o.cellX * 8 + o.cellY);
            assertEquals("each in a window of its own", GameMIDlet.enemiesActive, cells.size());
        }
    }
}
