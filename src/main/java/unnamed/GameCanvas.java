/*
 * Renders the active BaseScreen into an offscreen full-screen buffer, then copies that buffer onto
 * a black-filled canvas. Show/hide and key press/release events go to the same painter, so painter
 * must be set before the first paint or event.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
    public BaseScreen painter;
    public ImageWrapper buffer = ImageWrapper.createImage(Screen.screenWidth, Screen.screenHeight);
    public Graphics bufferGraphics = buffer.getGraphics();

    public GameCanvas() {
        super.setFullScreenMode(true);
    }

    public final void paint(Graphics graphics) {
        // Translating by the negation of the current translation puts the buffer origin back at
        // 0,0, so a translation left by the previous render cannot shift this frame.
        int tx = -bufferGraphics.getTranslateX();
        int ty = -bufferGraphics.getTranslateY();
        bufferGraphics.translate(tx, ty);
        BaseScreen.resetClip(bufferGraphics);
        painter.render(bufferGraphics);
        graphics.setColor(0);
        // Blacks out any canvas area outside the buffer when the display is larger than the screen
        // size.
        graphics.fillRect(0, 0, getWidth(), getHeight());
        graphics.drawImage(buffer.image, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public final void hideNotify() {
        painter.hideNotify();
    }

    public final void showNotify() {
        painter.showNotify();
        repaint();
    }

    public final void keyRepeated(int keyCode) {
    }

    public final void keyPressed(int keyCode) {
        painter.keyPressed(keyCode);
    }

    public final void keyReleased(int keyCode) {
        painter.keyReleased(keyCode);
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    public final void pointerDragged(int x, int y) {
    }

}
