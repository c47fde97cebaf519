/*
 * Tests the rules under the menus and the saved progress: Tokenizer and the GameMIDlet text
 * helpers, CharMap key queueing, which levels are saved, how bad records reset, and when the
 * high-score entry opens.
 */
package com.veldator.asniper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.CharMap;
import unnamed.GameScreen;
import unnamed.GameWorld;
import unnamed.Tokenizer;

/** The rules the menus and the saved progress rest on. */
public class RulesTest {
    /**
     * Reads exactly count tokens, then requires nextToken to return null, so count and nextToken
     * must agree.
     */
    private static String[] tokens(String text, char delimiter) {
        Tokenizer t = new Tokenizer(text, delimiter);
        String[] s = new String[t.count];
        for (int i = 0; i < s.length; i++) s[i] = t.nextToken();
        assertNull(t.nextToken());
        return s;
    }

    @Test
    public void tokenizerKeepsEmptyTokensButNoneAfterATrailingDelimiter() {
        // A trailing delimiter adds no token but an inner empty one is kept; '\r' stays because
        // only '\n' splits; a leading delimiter gives a leading empty token; empty text gives
        // none.
        assertArrayEquals(new String[] {"1", "AAA", "", "x"}, tokens("1;AAA;;x;", ';'));
        assertArrayEquals(new String[] {"l0\r", "l1", "", "l3"}, tokens("l0\r\nl1\n\nl3", '\n'));
        assertArrayEquals(new String[] {"", "a"}, tokens(";a", ';'));
        assertArrayEquals(new String[0], tokens("", ';'));
    }

    @Test
    public void langDatEscapesAreReplacedAndSplitStringDropsEmptyPieces() {
        Host.start();
        assertEquals("\nA\n\nB\n", GameMIDlet.replaceAll("\\nA\\n\\nB\\n", "\\n", "\n"));
        assertEquals("A\tB", GameMIDlet.replaceAll("A\\tB", "\\t", "\t"));
        assertEquals("AB", GameMIDlet.replaceAll("AB", "\\n", "\n"));
        // Unlike Tokenizer, splitString drops empty pieces: leading and doubled tabs vanish, and
        // an empty string gives null rather than an empty array.
        assertArrayEquals(new String[] {"A", "B C"}, GameMIDlet.splitString("\tA\t\tB C", '\t'));
        assertArrayEquals(new String[] {"REC:0"}, GameMIDlet.splitString("REC:0", '\t'));
        assertNull(GameMIDlet.splitString("", '\t'));
    }

    @Test
    public void charMapHandsOutPressesAndReleasesInTheirOrder() {
        // Events come out in key order with eventType 0 for a press and 1 for a release; UP comes
        // out as 5, '5' as itself, SOFT2 as 1 and code -50 as 8.
        CharMap q = new CharMap("^^ABC");
        q.keyPressed(Host.UP);
        q.keyPressed('5');
        q.keyReleased(Host.UP);
        q.keyReleased('5');
        q.keyPressed(Host.SOFT2);
        q.keyPressed(-50);
        char[] chars = {5, '5', 5, '5', 1, 8};
        int[] types = {0, 0, 1, 1, 0, 0};
        for (int i = 0; i < chars.length; i++) {
            assertEquals(chars[i], q.next());
            assertEquals(types[i], q.eventType);
        }
        // All six events are consumed; clear() also drops a press not yet read.
        assertFalse(q.hasPending);
        q.keyPressed(Host.FIRE);
        q.clear();
        assertFalse(q.hasPending);
    }

    @Test
    public void bossLevelsAreNotSavedLevelElevenWrapsAndBadRecordsReset() throws Exception {
        GameMIDlet m = Host.idle();
        GameMIDlet.resetProgress();
        // Level 5 is written first; after ending level 1 and then level 10, both currentLevel and
        // the saved level are 1.
        GameMIDlet.writeRecord("ASNIPERDAT", "5;AAA;0;AAA;0;AAA;0;AAA;0;AAA;0;1;");
        for (int level : new int[] {1, 10}) {
            GameWorld w = Host.level(level);
            w.phase = 12;
            GameMIDlet.startTime = GameWorld.now;
            Host.run(w, 2100);
        }
        assertEquals(1, GameMIDlet.currentLevel);
        assertEquals("1;AAA;0;AAA;0;AAA;0;AAA;0;AAA;0;0;", GameMIDlet.readRecord("ASNIPERDAT"));

        // A deleted record, an empty one, a non-numeric level and a short record must each reset
        // the level to 1 and the table to AAA and 0, overwriting the values set just before.
        for (String record : new String[] {null, "", "x;AAA;0;AAA;0;AAA;0;AAA;0;AAA;0;0;", "7;BOB;5;CAT"}) {
            if (record != null) GameMIDlet.writeRecord("ASNIPERDAT", record);
            else {
                RecordStore rs = RecordStore.openRecordStore("ASNIPERDAT", false);
                // For null the newest record is deleted, taking getNextRecordID() - 1 as the last
                // ID written.
                rs.deleteRecord(rs.getNextRecordID() - 1);
            }
            GameMIDlet.currentLevel = 7;
            GameMIDlet.profileNames[0] = "BOB";
            GameMIDlet.profileScores[0] = 5;
            m.loadProgress();
            assertEquals(1, GameMIDlet.currentLevel);
            assertArrayEquals(new String[] {"AAA", "AAA", "AAA", "AAA", "AAA"}, GameMIDlet.profileNames);
            assertArrayEquals(new int[5], GameMIDlet.profileScores);
        }
    }

    @Test
    public void onlyAScoreAboveATableEntryOpensTheNameEntry() {
        GameMIDlet m = Host.idle();
        // Rank 4 holds 100: a score of 100 only ties it and drops menuState to 0, while 101 beats
        // it and keeps state 11.
        GameMIDlet.profileScores = new int[] {900, 700, 500, 300, 100};
        GameMIDlet.score = 100;
        GameMIDlet.menuState = 11;
        // Constructing GameScreen while menuState is 11 is what checks the score.
        new GameScreen(m);
        assertEquals(0, GameMIDlet.menuState);
        GameMIDlet.score = 101;
        GameMIDlet.menuState = 11;
        new GameScreen(m);
        assertEquals(11, GameMIDlet.menuState);
        assertEquals(4, GameMIDlet.newScoreRank);
    }
}
