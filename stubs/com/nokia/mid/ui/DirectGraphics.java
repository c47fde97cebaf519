package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves, written from its callers in this
 * project: only the members asniper calls. Real Nokia phones supply the package. It fills shapes with an ARGB
 * colour, so they can be translucent.
 */
public interface DirectGraphics {

    /**
     * Fills a polygon whose corners are nPoints entries of xPoints and yPoints, starting at index xOffset and
     * yOffset.
     */
    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);

    void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor);
}
