/*
 * Checks that ending level 2 writes the progress record and that loadProgress reads it back.
 * Setting phase 12, putting startTime at now and running the world for 2100 ms brings the level to
 * its end, which writes level 3, five name and score pairs, and a last field of 1 with soundOn set
 * true.
 */
package com.veldator.asniper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.GameWorld;

public class ProgressTest {
    @Test
    public void theEndOfALevelSavesTheProgressAndTheNextStartReadsItBack() {
        GameMIDlet m = Host.idle();
        GameMIDlet.soundOn = true;
        GameMIDlet.profileNames[1] = "ZED";
        GameMIDlet.profileScores[1] = 900;
        GameWorld w = Host.level(2);
        w.phase = 12;
        GameMIDlet.startTime = GameWorld.now;
        Host.run(w, 2100);
        assertEquals("3;AAA;0;ZED;900;AAA;0;AAA;0;AAA;0;1;", GameMIDlet.readRecord("ASNIPERDAT"));

        // resetProgress comes first, so the values asserted after loadProgress, such as ZED and
        // 900, come from the record.
        GameMIDlet.resetProgress();
        m.loadProgress();
        assertEquals(3, GameMIDlet.currentLevel);
        assertArrayEquals(new String[] {"AAA", "ZED", "AAA", "AAA", "AAA"}, GameMIDlet.profileNames);
        assertArrayEquals(new int[] {0, 900, 0, 0, 0}, GameMIDlet.profileScores);
    }
}
