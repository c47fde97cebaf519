/*
 * Shows a splash for about one second. The constructor loads both logos and scales the panel
 * layout from a 176x208 reference to the screen. render paints the background, the top logo, the
 * panel and the centered logo, while run repaints roughly every 20 ms until the time is up.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends BaseScreen implements Runnable {

    public Image logo;
    public Image zedLogo;
    public int panelX;
    public int panelY;
    public int panelWidth;
    public int panelHeight;
    public int logoX;
    public int logoY;
    public boolean running;

    public SplashScreen() {
        logo = ResourceLoader.load("logo.png").image;
        zedLogo = ResourceLoader.load("Logo_zed.png").image;

        // On a 176-wide screen, panelX is -19 and panelWidth is 181, so the panel starts 19 px off
        // the left edge and ends at x 162.
        panelX = (-19 * Screen.screenWidth) / 176;
        panelY = (48 * Screen.screenHeight) / 208;
        panelWidth = (181 * Screen.screenWidth) / 176;
        panelHeight = (129 * Screen.screenHeight) / 208;

        logoX = panelX + (panelWidth - logo.getWidth()) / 2;
        logoY = panelY + (panelHeight - logo.getHeight()) / 2;
    }

    public final void render(Graphics g) {
        g.setColor(0xFF99CC00);
        g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
        g.drawImage(zedLogo, (17 * Screen.screenWidth) / 176, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xFF000000);
        g.fillRoundRect(panelX, panelY + 0, panelWidth, panelHeight, 19, 19);
        g.drawImage(logo, logoX, logoY, 0);
    }

    public final void run() {
        running = true;
        long startTime = System.currentTimeMillis();

        while (running) {
            BaseScreen.requestRepaint();
            // serviceRepaints waits for the pending paint to finish, so each pass of the loop
            // paints one frame.
            BaseScreen.canvas.serviceRepaints();

            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
            }

            if (System.currentTimeMillis() - startTime > 1000L) {
                running = false;
            }
        }
    }
}
