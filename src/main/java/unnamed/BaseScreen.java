package unnamed;

import com.veldator.asniper.GameMIDlet;

import javax.microedition.lcdui.Graphics;

/**
 * A screen of the game: what the one GameCanvas paints and hands key events to. SplashScreen, GameScreen and
 * GameView extend it. A plain BaseScreen, baseScreen, is the black screen shown while the game loads; with
 * setActive(true) it also shows a small loading mark. The static helpers are shared by all screens.
 */
public class BaseScreen {

    /** The canvas every screen is painted on. */
    public static final GameCanvas canvas = new GameCanvas();

    /** The screen shown between the real screens. */
    public static final BaseScreen baseScreen = new BaseScreen();

    static {
        canvas.painter = baseScreen;
    }

    private volatile boolean loading;

    /** Paints the screen into the canvas buffer. This one paints the loading screen. */
    public void render(Graphics g) {
        clearScreen(g, 0);
        if (loading) {
            g.setColor(0xFFCC33);
            int x = (Screen.screenWidth >> 1) - 10;
            int y = (Screen.screenHeight >> 1) - 2;
            for (int i = 0; i < 3; i++) {
                g.fillRect(x + i * 8, y, 4, 4);
            }
        }
    }

    /** Called by showScreen when the screen becomes the current one. */
    public void onShow() {
    }

    public void keyPressed(int keyCode) {
    }

    public void keyReleased(int keyCode) {
    }

    public void showNotify() {
    }

    public void hideNotify() {
    }

    /** Sets the clip back to the whole screen; the translation and the colour stay as they are. */
    public static void resetClip(Graphics g) {
        g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
    }

    /** Makes s the screen the canvas paints and sends keys to. Does not wait for the repaint. */
    public static void showScreen(BaseScreen s) {
        canvas.painter = s;
        s.onShow();
        requestRepaint();
    }

    public static void requestRepaint() {
        canvas.repaint();
    }

    public static void clearScreen(Graphics g, int rgb) {
        g.setColor(rgb);
        g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
    }

    /** The dark panel with a grey border behind the dialogue text of the cut-scenes (text box 5,100,166,108). */
    public static void drawFrame(Graphics g) {
        resetClip(g);
        g.setColor(0);
        g.fillRect(0, 96, Screen.screenWidth, Screen.screenHeight - 96);
        g.setColor(0x808080);
        g.drawRect(2, 98, Screen.screenWidth - 5, Screen.screenHeight - 101);
    }

    /** Shows (true) or hides the loading mark of this screen. */
    public final void setActive(boolean showLoading) {
        loading = showLoading;
        requestRepaint();
    }

    /** Called just before a real screen replaces this one: hides the loading mark and forgets queued keys. */
    public final void activate() {
        loading = false;
        GameMIDlet.charMap.clear();
    }
}
