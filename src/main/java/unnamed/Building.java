/*
 * Draws and updates one level object that can hold sub-objects in parts. paintAt chooses how to
 * draw from hitId: a tiled facade with a window grid for 1, a tiled wall with an image strip along
 * its top for 6, or otherwise a sprite with animations. Coordinates are in world units, and zoom
 * is fixed-point with 1024 meaning 1:1. isAvailable stores in bounds the cells that are fully on
 * screen, and randomCell then picks only from them. addBulletHole records hits, and step moves the
 * object along the shared planned move.
 */
package unnamed;

import com.veldator.asniper.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A level object: a building with a grid of window cells, the ground wall, or a vehicle (9 heli, 10 robot, 11 tank).
public class Building extends SpriteNode {
  private static final int[] FACADE_COLORS = { 0x8C7B6B, 0x7D8A96, 0x9A8468, 0x6F7466 };
  private static final int WINDOW_COLOR = 0x1E2630;
  private static final int MAX_HOLES = 8;

  /**
   * Picks the facade colour when hitId is 1; taken modulo four, so variant 5 gives the second
   * colour.
   */
  public int variant;
  public int shiftX;
  public int shiftY;
  public int shiftZ;
  public int extraWidth;
  public int phase;
  public Building[] parts;
  public Image image;
  public Image altImage;
  public Image overlayImage;
  public Image textureImage;
  public Animation[] nearAnims;
  public Animation[] farAnims;
  public int[][] nearOffsets;
  public int[][] farOffsets;
  public int cols;
  public int rows;

  public int pendingSpawns;
  public int[] bounds;
  public int pathLength;

  /**
   * Hole offsets stored as x,y pairs relative to worldX/worldY, with room for MAX_HOLES pairs.
   */
  private int[] holes;
  private int holeCount;
  public Building(int x, int y, int localX, int localY, int width, int height, int type, int cols, int rows, int variant) {
    super(x, y, localX, localY, width, height, type);
    this.cols = cols;
    this.rows = rows;
    this.variant = variant;
    // One pending spawn per window cell, e.g. 4 columns by 3 rows gives 12.
    pendingSpawns = cols * rows;
    pathLength = width;
  }

  // {x1 x, x1 y, x4 x, x4 y} in world units; a cell of -1 anchors at the building's origin.
  public final int[] cellToScreen(int cellX, int cellY, int lateral, int vertical, int depth, int rise) {
    int ox = worldX, oy = worldY;
    if (cellX >= 0) {
      ox += cellX * cellWidth();
      oy += cellY * cellHeight();
    }
    // The second pair is quartered after the shift, e.g. lateral 40 with shiftX 4 gives ox + 11.
    return new int[] {
      ox + depth,
      oy + rise,
      ox + ((lateral + shiftX) >> 2),
      oy + ((vertical + shiftY) >> 2) };
  }
  public final int[] randomCell() {
    int c0 = 0, r0 = 0, c1 = cols - 1, r1 = rows - 1;
    if (bounds != null) {
      c0 = bounds[0]; r0 = bounds[1]; c1 = bounds[2]; r1 = bounds[3];
    }
    // Clamping keeps the modulo divisor at 1 or more, so a single cell is still returned when the
    // bounds are inverted.
    if (c1 < c0) c1 = c0;
    if (r1 < r0) r1 = r0;
    // Math.abs folds the negative remainders of nextInt, so with 5 columns the result stays within
    // 0..4.
    return new int[] {
      c0 + Math.abs(GameMIDlet.random.nextInt() % (c1 - c0 + 1)),
      r0 + Math.abs(GameMIDlet.random.nextInt() % (r1 - r0 + 1)) };
  }
  // Keeps in bounds {c0, r0, c1, r1} the cells lying fully inside the current view.
  public final boolean isAvailable() {
    int c0 = -1, c1 = -1, r0 = -1, r1 = -1;
    int cw = cellWidth(), ch = cellHeight();
    for (int c = 0; c < cols; ++c) {
      // A column counts only if both of its edges are inside the clip, so a half-visible column is
      // left out.
      if (toScreenX(worldX + c * cw) >= GameMIDlet.clipLeft && toScreenX(worldX + (c + 1) * cw) <= GameMIDlet.clipRight) {
        if (c0 < 0) c0 = c;
        c1 = c;
      }
    }
    for (int r = 0; r < rows; ++r) {
      if (toScreenY(worldY + r * ch) >= GameMIDlet.clipTop && toScreenY(worldY + (r + 1) * ch) <= GameMIDlet.clipBottom) {
        if (r0 < 0) r0 = r;
        r1 = r;
      }
    }
    // Clearing bounds makes randomCell fall back to the whole grid.
    if (c0 < 0 || r0 < 0) {
      bounds = null;
      return false;
    }
    bounds = new int[] { c0, r0, c1, r1 };
    return true;
  }

  public final void paintAt(Graphics g, int x, int y, int depth) {
    if (!updateScreenRect(GameWorld.cameraX, GameWorld.cameraY, x, y)) return;
    int zoom = GameMIDlet.zoom;
    // Near means 4x zoom or more; 4096 is 4 x 1024.
    boolean near = zoom >= 4096;
    int first = 0;
    if (hitId == 1) {
      tile(g, textureImage != null ? textureImage : image, FACADE_COLORS[Math.abs(variant % FACADE_COLORS.length)],
          screenX, screenY, scaledWidth, scaledHeight);
      paintWindows(g, x, y, zoom);
      // parts[0] only supplies the window image used by paintWindows, so the parts loop starts
      // after it.
      first = 1;
    } else if (hitId == 6) {
      tile(g, textureImage, 0x5A5046, screenX, screenY, scaledWidth, scaledHeight);
      // The image is tiled across the full width but only at its own height, which gives a strip
      // along the top.
      if (image != null) tile(g, image, 0, screenX, screenY, scaledWidth, image.getHeight());
    } else {
      Image body = imageFor(near);
      if (body != null) {
        g.drawImage(body, screenX, screenY, Graphics.TOP | Graphics.LEFT);
      } else {
        g.setColor(0x505A50);
        g.fillRect(screenX, screenY, scaledWidth, scaledHeight);
      }
      Animation[] anims = near ? nearAnims : farAnims;
      int[][] offsets = near ? nearOffsets : farOffsets;
      if (anims != null) {
        for (int i = 0; i < anims.length; ++i) {
          // offsets must have an entry for each animation in the array used at this zoom.
          anims[i].offsetX = screenX + offsets[i][0];
          anims[i].offsetY = screenY + offsets[i][1];
          anims[i].draw(g, System.currentTimeMillis(), 0, -1);
        }
      }
    }
    // tile may have narrowed the clip, so it is reset before the parts and the overlay are drawn.
    BaseScreen.resetClip(g);
    if (parts != null) {
      // Further parts sit relative to this object's top-left.
      for (int i = first; i < parts.length; ++i) {
        if (parts[i] != null) parts[i].paintAt(g, x + worldX, y + worldY, depth);
      }
    }
    if (overlayImage != null) g.drawImage(overlayImage, screenX, screenY, Graphics.TOP | Graphics.LEFT);
    if (holes != null && near && GameMIDlet.decalImage != null) {
      // Only the most recent eight holes are kept, because addBulletHole overwrites the oldest
      // slot.
      int n = holeCount < MAX_HOLES ? holeCount : MAX_HOLES;
      for (int i = 0; i < n; ++i) {
        g.drawImage(GameMIDlet.decalImage, toScreenX(worldX + x + holes[i << 1]), toScreenY(worldY + y + holes[(i << 1) + 1]),
            Graphics.HCENTER | Graphics.VCENTER);
      }
    }
    BaseScreen.resetClip(g);
  }
  // Leaves a bullet hole at the aim point, shown in the zoomed view.
  public final void addBulletHole() {
    if (holes == null) holes = new int[MAX_HOLES << 1];
    // This is a ring slot; the ninth hole (holeCount 8) lands back in slot 0.
    int i = (holeCount % MAX_HOLES) << 1;
    // Stored relative to the object, e.g. aimX 130 on worldX 100 keeps 30, so the hole follows the
    // object when it moves.
    holes[i] = GameMIDlet.aimX - worldX;
    holes[i + 1] = GameMIDlet.aimY - worldY;
    ++holeCount;
  }
  // Moves the vehicle along the planned move (moveFromX/Y to moveToX/Y over moveStart..moveEnd).
  public final void step() {
    // Keeps the span at one or more so the interpolation never gets a zero or negative duration.
    long end = GameMIDlet.moveEnd > GameMIDlet.moveStart ? GameMIDlet.moveEnd : GameMIDlet.moveStart + 1;
    worldX = GameView.interpolate(GameMIDlet.moveFromX, GameMIDlet.moveToX, GameMIDlet.moveStart, end);
    // Type 11 moves only horizontally and keeps its worldY.
    if (hitId != 11)
      worldY = GameView.interpolate(GameMIDlet.moveFromY, GameMIDlet.moveToY, GameMIDlet.moveStart, end);
    // Targets are refreshed after every move so their positions follow this object.
    GameWorld.refreshTargets();
  }

  private void paintWindows(Graphics g, int x, int y, int zoom) {
    int cw = cellWidth(), ch = cellHeight();
    int left = worldX + x, top = worldY + y;
    Image window = null;
    // The window image is used only at 1x or at near zoom; at other zooms the cells get the flat
    // WINDOW_COLOR fill.
    if (parts != null && parts.length > 0 && parts[0] != null && (zoom == 1024 || zoom >= 4096))
      window = parts[0].imageFor(zoom >= 4096);
    // The gap around each window grows with zoom, e.g. 4096 >> 10 gives 4 pixels on every side.
    int inset = zoom >> 10;
    // The four loops below trim rows and columns that lie wholly outside the clip, so only visible
    // cells are drawn.
    int c0 = 0, c1 = cols - 1, r0 = 0, r1 = rows - 1;
    while (c0 <= c1 && toScreenX(left + (c0 + 1) * cw) <= GameMIDlet.clipLeft) ++c0;
    while (c1 >= c0 && toScreenX(left + c1 * cw) >= GameMIDlet.clipRight) --c1;
    while (r0 <= r1 && toScreenY(top + (r0 + 1) * ch) <= GameMIDlet.clipTop) ++r0;
    while (r1 >= r0 && toScreenY(top + r1 * ch) >= GameMIDlet.clipBottom) --r1;
    for (int r = r0; r <= r1; ++r) {
      int sy = toScreenY(top + r * ch);
      int sh = toScreenY(top + (r + 1) * ch) - sy;
      for (int c = c0; c <= c1; ++c) {
        int sx = toScreenX(left + c * cw);
        int sw = toScreenX(left + (c + 1) * cw) - sx;
        tile(g, window, WINDOW_COLOR, sx + inset, sy + inset, sw - (inset << 1), sh - (inset << 1));
      }
    }
  }
  // Tiles img (or fills color when null) over the rectangle, clipped to the view.
  private static void tile(Graphics g, Image img, int color, int x, int y, int w, int h) {
    // This intersects the rectangle with the view clip; the empty result is rejected below.
    int l = x > GameMIDlet.clipLeft ? x : GameMIDlet.clipLeft;
    int t = y > GameMIDlet.clipTop ? y : GameMIDlet.clipTop;
    int r = x + w < GameMIDlet.clipRight ? x + w : GameMIDlet.clipRight;
    int b = y + h < GameMIDlet.clipBottom ? y + h : GameMIDlet.clipBottom;
    if (l >= r || t >= b) return;
    if (img == null) {
      g.setColor(color);
      g.fillRect(l, t, r - l, b - t);
      return;
    }
    int iw = img.getWidth(), ih = img.getHeight();
    g.setClip(l, t, r - l, b - t);
    // The first tile snaps to the grid that starts at y, e.g. y -50 with clipTop 0 and ih 16
    // starts at -2, so the tiles line up while scrolling.
    for (int ty = y + (t - y) / ih * ih; ty < b; ty += ih) {
      for (int tx = x + (l - x) / iw * iw; tx < r; tx += iw) {
        g.drawImage(img, tx, ty, Graphics.TOP | Graphics.LEFT);
      }
    }
  }
  // The near image is the wider of image/altImage, the far one the other.
  private Image imageFor(boolean near) {
    // When only one image exists, it is used at every zoom.
    if (image == null || altImage == null) return image != null ? image : altImage;
    boolean imageWider = image.getWidth() >= altImage.getWidth();
    return near == imageWider ? image : altImage;
  }
  private int cellWidth() {
    // Integer division drops the remainder, e.g. width 50 over 4 columns gives cells 12 wide.
    return cols > 0 ? width / cols : width;
  }
  private int cellHeight() {
    return rows > 0 ? height / rows : height;
  }
  private static int toScreenX(int wx) {
    // Scales by zoom over 1024 and then subtracts the camera, e.g. wx 100 at zoom 2048 gives 200 -
    // cameraX.
    return (wx * GameMIDlet.zoom >> 10) - GameWorld.cameraX;
  }
  private static int toScreenY(int wy) {
    return (wy * GameMIDlet.zoom >> 10) - GameWorld.cameraY;
  }
}
