/*
 * Plays the boss levels through GameWorld.update in 20-ms steps of game time, with Host supplying
 * key taps, frame paints and pixel counts for the assertions. Each test first calls start, which
 * idles the MIDlet, seeds GameMIDlet.random with the level number, clears the static
 * GameWorld.boss and loads the level. The helpers build on one another. meetBoss pages past the
 * boss message, shoot reloads and zooms as needed before aiming at a target's node, and killBoss
 * repeats shoot on the boss or its escorts until the world reaches the phase labelled boss death.
 */
package com.veldator.asniper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

import unnamed.Building;
import unnamed.GameView;
import unnamed.GameWorld;
import unnamed.Target;

/** The boss levels 2, 4, 6, 8 and 10 on their shipped data, played through GameWorld in game time. */
public class BossLevelTest {
    /**
     * The world under test, set by start and read by every helper and by the lambdas handed to
     * Host.until.
     */
    private GameWorld w;

    /**
     * Seeding with the level number makes each test's spawns and boss moves repeat from run to
     * run. GameWorld.boss is static and Host.level does not touch it, so it is cleared here the
     * way a game's unload leaves it.
     */
    private GameWorld start(int level) {
        Host.idle();
        GameMIDlet.random.setSeed(level);
        GameWorld.boss = null; // as unloadLevel leaves it after a game
        return w = Host.level(level);
    }

    /**
     * Returns the first entry of GameMIDlet.targets with this kind and, unless state is negative,
     * this state, or null when none matches. The tests use kind 4 for the boss and 50 to 55 for
     * its escorts.
     */
    private static Target find(int kind, int state) {
        for (Target t : GameMIDlet.targets) if (t.kind == kind && (state < 0 || t.state == state)) return t;
        return null;
    }

    /** Past the fly-in and the boss's message pages, until the boss shows. */
    private Target meetBoss() {
        Host.until(w, "boss message", () -> w.phase == 15);
        // Two taps of 5 turn the two pages of the boss's message.
        Host.tap(w, '5');
        Host.tap(w, '5');
        // Also waits for phase 0, so the caller can shoot the returned boss at once.
        Host.until(w, "boss", () -> find(4, 0) != null && w.phase == 0);
        return find(4, 0);
    }

    /** Zooms in (reloading first if the rifle is empty), lays the aim on t and fires once. */
    private void shoot(Target t, int dy) {
        // 9 reloads an empty rifle, and the wait for phase 0 lets the reload finish before the
        // zoom.
        if (GameMIDlet.roundsLeft == 0) {
            Host.tap(w, '9');
            Host.until(w, "reload", () -> w.phase == 0);
        }
        // 4096 is the zoom the scope reaches after 5. The wait needs phase 0 as well, because the
        // rifle coming up runs in a phase of its own.
        if (GameMIDlet.zoom < 4096) {
            Host.tap(w, '5');
            Host.until(w, "scope", () -> GameMIDlet.zoom == 4096 && w.phase == 0);
        }
        // Waits until game time passes nextShotTime, so that each call lands one real shot.
        Host.until(w, "rifle ready", () -> GameWorld.now > w.nextShotTime);
        // aimX and aimY are world coordinates here: the node's position, plus one pixel in x and
        // the caller's dy in y.
        GameMIDlet.aimX = t.node.worldX + 1;
        GameMIDlet.aimY = t.node.worldY + dy;
        Host.tap(w, '5');
    }

    /** Shoots the boss whenever it shows and its escorts whenever it hides, until it dies. */
    private void killBoss() {
        // The lambda both plays and checks. It may shoot on any tick, and it returns true once the
        // world reaches phase 16.
        Host.until(w, "boss death", () -> {
            // Shoots only in phase 0 or 11 (11 is the rifle coming up, as NormalLevelTest
            // asserts), so that shoot's own waits can finish.
            if (w.phase == 0 || w.phase == 11) {
                Target boss = find(4, 0), escort = find(50, 0);
                // Falls back to the first live escort of kinds 51 to 55 when kind 50 has none.
                for (int k = 51; escort == null && k <= 55; k++) escort = find(k, 0);
                // The boss is shot whenever it shows. An escort is shot only while the boss is in
                // state 8, where it hides until its escorts are down.
                if (boss != null) shoot(boss, 1);
                else if (escort != null && find(4, 8) != null) shoot(escort, 1);
            }
            return w.phase == 16;
        });
    }

    @Test
    public void theHelicopterFliesInItsBossTalksThenRidesItMovesAfterAHitAndTheEscortsFire() {
        start(2);
        // Level 2's boss rides the building with hitId 9, and escorts of kinds 50 and 51 exist
        // from the start.
        Building heli = GameWorld.boss;
        assertEquals(9, heli.hitId);
        assertTrue(find(50, 0) != null && find(51, 0) != null);
        Host.until(w, "fly-in", () -> w.phase == 14);
        Host.until(w, "boss message", () -> w.phase == 15);
        // Once the fly-in ends, the helicopter stands centred in the section, 50 pixels below the
        // section's top.
        assertEquals(GameMIDlet.sectionX + GameView.centerX, heli.worldX);
        assertEquals(GameMIDlet.sectionY + 50, heli.worldY);
        Host.paint();
        assertEquals("YOU CAN'T STOP", GameMIDlet.messageLines[GameMIDlet.messageLine]);
        // The boss head is a 32 by 32 square of its own colour, so it covers exactly 1024 pixels.
        assertEquals("the boss head", 32 * 32, Host.pixels(0xCC00CC));
        assertTrue("the helicopter and its blades", Host.pixels(0x4B5320) > 1000 && Host.pixels(0x222222) > 100);

        Target boss = meetBoss();
        assertSame(heli, boss.building);
        assertEquals("hits level 2 gives its boss", 4, boss.health);
        // One hit at dy 3 takes health from 4 to 3.
        shoot(boss, 3);
        assertEquals(3, boss.health);
        Host.until(w, "move", () -> boss.state == 8);
        // Both x positions are taken as the move starts, so the escort's travel can be compared
        // with the helicopter's.
        int x = heli.worldX, escortX = find(50, -1).node.worldX;
        assertTrue(GameMIDlet.moveEnd > GameWorld.now);
        Host.until(w, "arrival", () -> GameWorld.now > GameMIDlet.moveEnd);
        // Arrival means within one pixel of moveTo on each axis.
        assertTrue("at its new spot", Math.abs(GameMIDlet.moveToX - heli.worldX) <= 1
                && Math.abs(GameMIDlet.moveToY - heli.worldY) <= 1);
        assertEquals("the escort rides along", heli.worldX - x, find(50, -1).node.worldX - escortX);
        // Phase 3 is a shot at the player, and a shooter kind of 50 or more shows that an escort
        // fired it.
        Host.until(w, "a shot at the player", () -> w.phase == 3);
        assertTrue(w.shooter.kind >= 50);
    }

    @Test
    public void theWindowBossHidesAfterAHitAndShowsAgainInAnotherWindow() {
        // Level 8's boss stands in a window. GameWorld.boss stays null, its building has hitId 1,
        // and the world is already in phase 15 when the boss first appears.
        start(8);
        Host.until(w, "boss", () -> find(4, -1) != null);
        Target boss = find(4, 0);
        assertNull(GameWorld.boss);
        assertEquals(1, boss.building.hitId);
        assertEquals(15, w.phase);
        Host.tap(w, '5');
        Host.tap(w, '5');
        // The cell is noted before the hit, so the next assertion can show that the boss changed
        // windows.
        int cellX = boss.cellX, cellY = boss.cellY;
        shoot(boss, 3);
        // Of the 8 hits level 8 gives, this shot leaves 6.
        assertEquals(6, boss.health);
        Host.until(w, "hiding", () -> boss.state == 8);
        assertTrue(boss.cellX != cellX || boss.cellY != cellY);
        // 7 zooms out so the painted frame covers the whole view, and while the boss hides its
        // colour must be absent from that frame.
        Host.tap(w, '7');
        Host.until(w, "zoom out", () -> w.phase == 0);
        Host.paint();
        assertEquals("hidden", 0, Host.pixels(0xFF00FF));
        Host.until(w, "reappearance", () -> boss.state == 0);
        // The boss shows again no sooner than 4000 ms after its move began.
        assertTrue(GameWorld.now >= GameMIDlet.moveStart + 4000);
        Host.paint();
        assertTrue(Host.pixels(0xFF00FF) > 0);
    }

    @Test
    public void theDeadBossExplodesItsVehicleLeavesAndTheNextBriefingFollows() {
        start(4);
        Building robot = GameWorld.boss;
        meetBoss();
        killBoss();
        // The dead boss leaves no enemies on the level.
        assertEquals(0, GameMIDlet.enemiesLeft);
        Host.paint(); // a frame puts the vehicle on the screen, where the explosions go
        // Waits until startTime lies ahead of the clock, which this test takes as the start of the
        // explosions.
        Host.until(w, "explosion", () -> GameMIDlet.startTime > GameWorld.now);
        Host.paint();
        assertTrue(Host.pixels(0xFF6600) > 0);
        // The explosion's x is measured from the vehicle's screen x and must fall within the
        // vehicle's first 30 pixels.
        int ex = GameMIDlet.explosionAnim.offsetX - robot.screenX;
        assertTrue("over the vehicle", ex >= 0 && ex < 30);
        Host.until(w, "departure", () -> w.phase == 17);
        Host.until(w, "level completed", () -> w.phase == 12);
        assertNull(GameWorld.boss);
        // The vehicle has left on the left: its right edge is at or before sectionX.
        assertTrue("out of the view", robot.worldX + robot.width <= GameMIDlet.sectionX);
        Host.paint();
        assertTrue(Host.pixels(0x202040) > 1000);
        Host.until(w, "the end of the level", () -> w.phase == 7);
        // Ending level 4 moves on to level 5, with the menu in state 10 for the briefing.
        assertEquals(5, GameMIDlet.currentLevel);
        assertEquals("the lieutenant's briefing", 10, GameMIDlet.menuState);
        assertEquals(GameMIDlet.MENU_STATE, GameMIDlet.state);
    }

    @Test
    public void eachBossLevelGivesItsBossItsHits() {
        // Pairs level with boss hits: 2 gives 4, 4 and 6 give 6, 8 gives 8, and 10 gives 12.
        int[] levels = {2, 4, 6, 8, 10}, hits = {4, 6, 6, 8, 12};
        for (int i = 0; i < 5; i++) {
            start(levels[i]);
            assertEquals("level " + levels[i], hits[i], meetBoss().health);
        }
    }

    @Test
    public void aVehicleMovesInsideTheViewAtItsSpeedAndOnlyTheTankKeepsItsHeight() {
        // Indexed by hitId - 9: 15 for the helicopter (9), 45 for hitId 10 and 25 for the tank
        // (11).
        int[] speeds = {15, 45, 25};
        for (int level = 2; level <= 6; level += 2) {
            start(level);
            // y0 is read before the fly-in. Only the hitId-11 vehicle is still at that height when
            // the boss first shows.
            int y0 = GameWorld.boss.worldY;
            Target boss = meetBoss();
            Building v = GameWorld.boss;
            int y = v.worldY;
            assertEquals("only the tank rolls in at its own height", v.hitId == 11, y == y0);
            assertTrue("the boss rides it", boss.node.worldX >= v.worldX && boss.node.worldX < v.worldX + v.width);
            Host.paint();
            // The half of the view the boss is on decides which side scheduleNext sends it to.
            boolean left = boss.node.screenX < GameView.halfViewWidth;
            boss.scheduleNext();
            int dx = GameMIDlet.moveToX - GameMIDlet.moveFromX, dy = GameMIDlet.moveToY - GameMIDlet.moveFromY;
            int dist = GameView.integerSqrt((long) (dx * dx + dy * dy));
            assertEquals(GameWorld.now, GameMIDlet.moveStart);
            // Duration is the distance times 1024, divided by the speed. For example, 30 pixels
            // for the helicopter gives 30720 / 15 = 2048 ms.
            assertEquals((dist << 10) / speeds[v.hitId - 9], GameMIDlet.moveEnd - GameMIDlet.moveStart);
            int x = GameMIDlet.moveToX - GameMIDlet.sectionX;
            // x is relative to the section. The vehicle keeps at least 5 pixels from the left
            // edge, and its right edge stays within viewWidth.
            assertTrue("inside the view", x >= 5 && x + v.width <= GameView.viewWidth);
            // Apart from the helicopter, a boss on the left half is sent to x at or beyond 122
            // minus the width, and one on the right half to x below 54.
            if (v.hitId != 9) assertTrue("to the other side", left ? x >= 122 - v.width : x < 54);
            // State 8 is the moving state the first test waits for, and setting it lets the
            // planned move play out.
            boss.setState(8);
            Host.until(w, "arrival", () -> GameWorld.now > GameMIDlet.moveEnd);
            assertTrue(Math.abs(GameMIDlet.moveToX - v.worldX) <= 1);
            if (v.hitId == 11) assertEquals("the tank keeps its height", y, v.worldY);
            else assertTrue(Math.abs(GameMIDlet.moveToY - v.worldY) <= 1);
        }
    }

    @Test
    public void theBossShowsAgainOnceBothEscortsAreDownAndMovesAgainAfterItsShot() {
        start(2);
        Target boss = meetBoss();
        shoot(boss, 1);
        Host.until(w, "the end of the move", () -> boss.state == 8 && GameWorld.now > GameMIDlet.moveEnd);
        // A further second of game time shows the boss staying hidden while its escorts fly.
        Host.run(w, 1000);
        assertEquals("hidden while its escorts fly", 8, boss.state);
        Target first = find(50, 0), second = find(51, 0);
        shoot(first, 1);
        // A hit escort goes to state 1.
        assertEquals(1, first.state);
        Host.run(w, 500);
        assertEquals(8, boss.state);
        shoot(second, 1);
        // The boss shows again only once the second escort is down.
        Host.until(w, "the boss", () -> boss.state == 0);
        Host.until(w, "the first escort's return", () -> first.state == 0);
        // The second escort is still down when the first one returns.
        assertEquals(1, second.state);
        Host.until(w, "the boss's shot", () -> boss.state == 8);
        assertEquals("the player is hit", 3, w.phase);
        // A fresh move started within the last 20-ms tick of the boss's shot.
        assertTrue(GameMIDlet.moveStart >= GameWorld.now - 20 && GameMIDlet.moveEnd > GameMIDlet.moveStart);
    }
}
