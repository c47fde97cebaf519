package com.veldator.asniper;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.BaseScreen;
import unnamed.GameScreen;
import unnamed.GameView;
import unnamed.GameWorld;

/**
 * Test helper: runs the game in MicroEmulator's headless host, in the test's own JVM and class loader, and hands
 * it keys the way the host does. One run of the MIDlet per JVM (Surefire forks a JVM per test class).
 */
public final class Host {
    /**
     * Raw key codes as the host delivers them.
     */
    public static final int SOFT1 = -6, SOFT2 = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    private static GameMIDlet midlet;

    /** Starts the MIDlet as MicroEmulator does and waits for the first screen, the sound question. */
    public static synchronized GameMIDlet start() {
        // Only the first call launches the MIDlet; later calls in the same JVM reuse it.
        if (midlet == null) {
            // The system class loader makes the MIDlet share its static fields with the test.
            Headless.main(new String[] {"--quiet", "--usesystemclassloader", "--propertiesjad", "asniper.jad",
                    GameMIDlet.class.getName()});
            midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
            waitFor("the sound question", () -> GameMIDlet.menuState == -1 && screen() != null);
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
        // The key is already released; the pause gives the game loop time to see it.
        sleep(150);
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        // Real time, unlike until, which counts game time.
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
            // Restores the interrupt flag instead of dropping it.
            Thread.currentThread().interrupt();
        }
    }

    /** Counts the pixels of one colour in the frame the canvas painted last. */
    public static int pixels(int rgb) {
        // Covers the 176 by 208 area of the canvas buffer.
        int[] px = new int[176 * 208];
        BaseScreen.canvas.buffer.image.getRGB(px, 0, 176, 0, 0, 176, 208);
        int n = 0;
        // Ignores alpha when comparing colours.
        for (int i = 0; i < px.length; i++) if ((px[i] & 0xFFFFFF) == rgb) n++;
        return n;
    }

    /**
     * Starts the MIDlet, answers the sound question and chooses exit on the main menu: the MIDlet's thread ends
     * and all that initGame loaded stays, for tests that run GameWorld and GameView on their own thread.
     */
    public static synchronized GameMIDlet idle() {
        final GameMIDlet m = start();
        // Only the first call walks the menus; after that the thread has already ended.
        if (m.thread.isAlive()) {
            press(FIRE);
            waitFor("the main menu", () -> GameMIDlet.menuState == 0);
            // UP then FIRE chooses exit on the main menu.
            press(UP);
            press(FIRE);
            waitFor("the end of the MIDlet's thread", () -> !m.thread.isAlive());
        }
        return m;
    }

    /** Sets up level n as GameMIDlet.startGame does before its loop, shows its GameView and resets the world. */
    public static GameWorld level(int n) {
        GameMIDlet m = idle();
        GameMIDlet.currentLevel = n;
        GameMIDlet.lifeCount = 5;
        // 1024 is 1x.
        GameMIDlet.zoom = 1024;
        GameMIDlet.setupViewport();
        GameMIDlet.enemiesLeft = 0;
        GameMIDlet.sectionIndex = -1;
        GameMIDlet.enemiesActive = 0;
        m.gameWorld = new GameWorld();
        m.gameView = new GameView(m);
        m.loadLevel();
        BaseScreen.showScreen(m.gameView);
        m.gameWorld.reset();
        return m.gameWorld;
    }

    /** Runs the world for ms of game time in the 20-ms ticks of GameView.runLoop. */
    public static void run(GameWorld world, long ms) {
        // Game time moves only here, in 20-ms steps; 30 ms runs two ticks, which is 40 ms.
        for (long t = 0; t < ms; t += 20) {
            // The clock advances before each update, as in one tick of the loop.
            GameWorld.now += 20;
            world.update();
        }
    }

    /** A key goes down (or up) on the canvas, as the host delivers it to the screen on show. */
    public static void down(int keyCode) {
        BaseScreen.canvas.keyPressed(keyCode);
    }

    public static void up(int keyCode) {
        BaseScreen.canvas.keyReleased(keyCode);
    }

    /** Paints one frame of the screen on show into the canvas buffer, as the host's repaint does. */
    public static void paint() {
        BaseScreen.canvas.paint(Image.createImage(176, 220).getGraphics());
    }

    /** A key goes down and, a tick later, up again, while the world runs. */
    public static void tap(GameWorld world, int keyCode) {
        // The key stays down across a whole tick, so one update sees it held.
        down(keyCode);
        run(world, 20);
        up(keyCode);
        run(world, 20);
    }

    /** Runs the world tick by tick until done holds; fails after ten minutes of game time. */
    public static void until(GameWorld world, String what, BooleanSupplier done) {
        for (int t = 0; !done.getAsBoolean(); t += 20) {
            // 600000 ms is 30000 ticks.
            if (t > 600000) fail("no " + what + " in ten minutes of game time");
            run(world, 20);
        }
    }

    /** The colour of one pixel of the frame painted last. */
    public static int rgb(int x, int y) {
        int[] px = new int[1];
        BaseScreen.canvas.buffer.image.getRGB(px, 0, 1, x, y, 1, 1);
        return px[0] & 0xFFFFFF;
    }
}
