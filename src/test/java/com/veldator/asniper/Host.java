package com.veldator.asniper;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.BaseScreen;
import unnamed.GameScreen;

/**
 * Test helper: runs the game in MicroEmulator's headless host, in the test's own JVM and class loader, and hands
 * it keys the way the host does. One run of the MIDlet per JVM (Surefire forks a JVM per test class).
 */
public final class Host {
    public static final int SOFT1 = -6, SOFT2 = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    private static GameMIDlet midlet;

    /** Starts the MIDlet as MicroEmulator does and waits for the first screen, the sound question. */
    public static synchronized GameMIDlet start() {
        if (midlet == null) {
            Headless.main(new String[] {"--quiet", "--usesystemclassloader", "--propertiesjad", "asniper.jad",
                    GameMIDlet.class.getName()});
            midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
            waitFor("the sound question", () -> GameMIDlet.nextState == -1 && screen() != null);
        }
        return midlet;
    }

    /** The menu screen on show, or null. */
    public static GameScreen screen() {
        return BaseScreen.canvas.painter instanceof GameScreen ? (GameScreen) BaseScreen.canvas.painter : null;
    }

    /** Presses and releases a key through the host's display, then gives the game loop time to read it. */
    public static void press(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        sleep(150);
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            sleep(20);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Counts the pixels of one colour in the frame the canvas painted last. */
    public static int pixels(int rgb) {
        int[] px = new int[176 * 208];
        BaseScreen.canvas.buffer.image.getRGB(px, 0, 176, 0, 0, 176, 208);
        int n = 0;
        for (int i = 0; i < px.length; i++) if ((px[i] & 0xFFFFFF) == rgb) n++;
        return n;
    }
}
