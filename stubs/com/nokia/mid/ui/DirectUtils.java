package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves, written from its callers in this
 * project: only the members asniper calls. Real Nokia phones supply the package.
 * <p>
 * A shape is filled by rasterising it (even-odd rule, pixel centres) into an ARGB buffer the size of its bounding
 * box cut to the clip, then drawing that buffer with Image.createRGBImage(..., true) + drawImage, which blends,
 * clips and honours the translation.
 */
public final class DirectUtils {

    private DirectUtils() {
    }

    /**
     * Nokia's DirectUtils also offers createImage methods; this stub provides only
     * getDirectGraphics.
     */
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new Filler(g);
    }

    /** The DirectGraphics of one Graphics. */
    private static final class Filler implements DirectGraphics {

        private final Graphics g;

        Filler(Graphics g) {
            this.g = g;
        }

        public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
            fillPolygon(new int[] { x1, x2, x3 }, 0, new int[] { y1, y2, y3 }, 0, 3, argbColor);
        }

        public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints,
                int argbColor) {
            if (nPoints < 3 || (argbColor >>> 24) == 0) {
                return;
            }

            // bounding box, in the same (translated) coordinates as the clip and drawImage
            int minX = xPoints[xOffset];
            int maxX = minX;
            int minY = yPoints[yOffset];
            int maxY = minY;
            for (int i = 1; i < nPoints; i++) {
                int x = xPoints[xOffset + i];
                int y = yPoints[yOffset + i];
                if (x < minX) {
                    minX = x;
                }
                if (x > maxX) {
                    maxX = x;
                }
                if (y < minY) {
                    minY = y;
                }
                if (y > maxY) {
                    maxY = y;
                }
            }
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            if (minX < clipX) {
                minX = clipX;
            }
            if (minY < clipY) {
                minY = clipY;
            }
            if (maxX > clipX + g.getClipWidth()) {
                maxX = clipX + g.getClipWidth();
            }
            if (maxY > clipY + g.getClipHeight()) {
                maxY = clipY + g.getClipHeight();
            }
            int width = maxX - minX;
            int height = maxY - minY;
            if (width <= 0 || height <= 0) {
                return;
            }

            int[] pixels = new int[width * height];
            double[] crossings = new double[nPoints];
            boolean any = false;
            for (int row = 0; row < height; row++) {
                double centreY = minY + row + 0.5;
                int n = 0;
                for (int i = 0; i < nPoints; i++) {
                    int j = (i + 1) % nPoints;
                    double xa = xPoints[xOffset + i];
                    double ya = yPoints[yOffset + i];
                    double xb = xPoints[xOffset + j];
                    double yb = yPoints[yOffset + j];
                    if ((ya <= centreY && centreY < yb) || (yb <= centreY && centreY < ya)) {
                        double x = xa + (centreY - ya) * (xb - xa) / (yb - ya);
                        // insertion sort
                        int k = n++;
                        while (k > 0 && crossings[k - 1] > x) {
                            crossings[k] = crossings[k - 1];
                            k--;
                        }
                        crossings[k] = x;
                    }
                }
                int base = row * width;
                for (int c = 0; c + 1 < n; c += 2) {
                    // pixels whose centre lies in [crossings[c], crossings[c + 1])
                    int from = (int) Math.ceil(crossings[c] - 0.5) - minX;
                    int to = (int) Math.ceil(crossings[c + 1] - 0.5) - minX;
                    if (from < 0) {
                        from = 0;
                    }
                    if (to > width) {
                        to = width;
                    }
                    for (int x = from; x < to; x++) {
                        pixels[base + x] = argbColor;
                        any = true;
                    }
                }
            }
            if (any) {
                g.drawImage(Image.createRGBImage(pixels, width, height, true), minX, minY,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
