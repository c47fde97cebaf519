/*
 * Draws every gameplay frame and runs the loop that advances the game. runLoop steps the shared
 * GameWorld.now clock in fixed 20 ms updates toward the wall clock less the paused time. It feeds
 * queued keys to the pause menu only while paused and requests a repaint after each pass, so
 * render paints whatever state those updates left. render picks its look from GameMIDlet.zoom:
 * below 0x1000 the wide view (the cached sceneImage in phase 0, crosshair, rifle animation), at
 * 0x1000 and above the close view with arrows toward targets and the ammunition HUD. A final
 * switch on state.phase adds per-phase overlays; caches are built lazily, and sceneImage is
 * static, so it is shared by every instance.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.veldator.asniper.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Gameplay scene view and main loop.
 */
public final class GameView extends BaseScreen {

   /** Gameplay viewport width. */
   public static final int viewWidth = 0 + Screen.screenWidth;
   /** Gameplay viewport height below the 21-pixel top strip. */
   public static final int viewHeight = (Screen.screenHeight - 21);
   /** Half of viewWidth. */
   public static final int halfViewWidth = viewWidth >> 1;
   /** A quarter of viewWidth. */
   public static final int quarterViewWidth = viewWidth >> 2;
   /** Half of viewHeight. */
   public static final int halfViewHeight = viewHeight >> 1;
   /** Width of the cached scene image. */
   public static final int bufferWidth = viewWidth + 0;
   /** Height of the cached scene image (top strip + viewport). */
   public static final int bufferHeight = viewHeight + 21;
   /** x of the gameplay viewport center. */
   public static final int centerX = 0 + (viewWidth >> 1);
   /** y of the gameplay viewport center. */
   public static final int centerY = 21 + (viewHeight >> 1);
   /** Same value as halfViewWidth. */
   public static final int halfWidthAlias = halfViewWidth;
   /** Half of the screen height. */
   public static final int screenHalfHeight = Screen.screenHeight >> 1;
   /** 32 pixels above the bottom edge. */
   public static final int bottomBarY = bufferHeight - 32;
   /** 20 pixels above the bottom edge. */
   public static final int bottomTextY = bufferHeight - 20;
   /** Width passed for the centered message buttons. */
   public static final int labelWidth = viewWidth - 60;
   /** y of the status text. */
   public static final int labelY = centerY + 20;
   /** Width of the status text area. */
   public static final int statusWidth = bufferWidth;
   /** Width of the pause-menu items. */
   public static final int menuItemWidth = viewWidth - 40;
   /** Application root. */
   public final GameMIDlet game;
   /** Backing game state. */
   public final GameWorld state;
   /** Whether the view is active. */
   public boolean running = true;
   /** Pre-composed background scene image. */
   public static Image sceneImage = null;
   /**
    * A 64-pixel-wide colour ramp, null until the first drawBackdrop builds it at viewHeight rows;
    * it is then tiled across the view.
    */
   public Image gradientImage;
   /**
    * One pair per 32-pixel column of the tile strip, holding horizontal offsets 0, 32 or 64 into
    * thirdPlaneImage for the top and bottom rows. It stays null until the first drawScrollingStrip
    * call.
    */
   public int[][] stripOffsets;
   /** Selected pause-menu item. */
   public int menuIndex = 0;
   /** Pause-menu item labels. */
   public static final String[] menuLabels = {
      GameMIDlet.textLines[9], GameMIDlet.textLines[5], GameMIDlet.textLines[4]};
   /** Sky gradient rows for the scene backdrop. */
   public int[] skyPixels = new int[20 * viewWidth];
   /** Radial glow drawn at the radar target. */
   public int[] spotlightPixels = new int[1600];

   /**
    * Both pixel buffers are filled once here. The glow is centered at (20,20) in the 40x40 buffer
    * with radius 20, so it fades to zero at the buffer edges. midlet.gameWorld must already be
    * set, because state is final and every draw method reads it.
    */
   public GameView(GameMIDlet midlet) {
      this.game = midlet;
      this.state = midlet.gameWorld;
      this.buildSkyGradient();
      fillRadialGlow(this.spotlightPixels, 40, 20, 20, 0xFF12AAFF, 20);
   }

   /** Draw gameplay particles. */
   private void drawParticles(Graphics graphics) {
      // Exactly 60 slots are read, so state.particles needs at least 60 entries. Fields [0] and
      // [1] are screen x and y, and [4] is the square size or the streak length.
      for (int slot = 0; slot < 60; ++slot) {
         short[] particle = this.state.particles[slot];
         short py = particle[1];
         // Particles over the 21-pixel top strip or below the buffer are skipped rather than
         // clipped.
         if (py < 21 || py >= bufferHeight) { continue; }
         // Weather 1 draws white squares and weather 2 draws blue-violet vertical streaks; any
         // other value draws no particles at all.
         switch (GameMIDlet.weatherType) {
            case 1:
               graphics.setColor(0xFFFFFF);
               graphics.fillRect(particle[0], py, particle[4], particle[4]);
               break;
            case 2:
               graphics.setColor(0x9999FF);
               graphics.drawLine(particle[0], py, particle[0], py + particle[4]);
               break;
         }
      }
   }

   /**
    * While the state is paused, runLoop stops advancing time and only services the pause menu.
    */
   public final void hideNotify() { this.state.pause(System.currentTimeMillis()); }

   /**
    * Keys are only queued here; runLoop drains the queue through handleInput on its own thread.
    */
   public final void keyPressed(int key) { GameMIDlet.charMap.keyPressed(key); }

   public final void keyReleased(int key) { GameMIDlet.charMap.keyReleased(key); }

   /** Integer square root, bit by bit. */
   public static final int integerSqrt(long value) {
      long result = 0L;
      long bit = 32768L;
      long n = 15L;
      while (true) {
         // Addition binds before the shift, so this is ((result<<1)+bit) << n, and n falls in step
         // with bit, so bit always equals 2^n.
         long trial = (result << 1) + bit << (int) n--;
         if (value >= trial) {
            result += bit;
            value -= trial;
         }
         bit >>= 1;
         if (bit <= 0L) {
            return (int) result;
         }
      }
   }

   /** Fill the sky band with a noisy, row-wise fading gradient. */
   private void buildSkyGradient() {
      // Every channel starts at 255 and loses one per row, so the band darkens slightly downward.
      int red = 255;
      int green = 255;
      int blue = 255;

      for (int row = 0; row < 20; ++row) {
         for (int col = 0; col < viewWidth; ++col) {
            // Alpha ramps from 0 at row 0 toward 102 at row 20, plus 0 to 4 of jitter. At row 10:
            // (102·((10<<10)/20)) >> 10 = 51, giving 51 to 55.
            int alpha = interpolateAt(0, 102, 0L, 20L, row) + Math.abs(GameMIDlet.random.nextInt() % 5);
            if (alpha > 255) { alpha = 255; }
            // Each channel is also lowered by 0 to 4 at random per pixel to give grain.
            int pixelRed = red - Math.abs(GameMIDlet.random.nextInt() % 5);
            int pixelGreen = green - Math.abs(GameMIDlet.random.nextInt() % 5);
            int pixelBlue = blue - Math.abs(GameMIDlet.random.nextInt() % 5);
            this.skyPixels[row * viewWidth + col] = alpha << 24 | pixelRed << 16 | pixelGreen << 8 | pixelBlue;
         }

         --red;
         --green;
         --blue;
      }
   }

   /** Paint the sky band, shifted in phases 1 and 2. */
   private void drawSky(Graphics graphics) {
      int yOffset = 0;
      if (this.state.phase == 1 || this.state.phase == 2) {
         // In phases 1 and 2 the band follows the aim: it lands at y = 263 − aimY, so an aimY of
         // 119 keeps it at the resting y of 144.
         yOffset = 0x77 - GameMIDlet.aimY;
      }

      // A new RGB image with alpha is created from skyPixels on every call.
      graphics.drawImage(Image.createRGBImage(this.skyPixels, viewWidth, 20, true), 0, 0x90 + yOffset, 0);
   }

   /** Draw an arrow from the screen center toward a target that is far enough away. */
   private static void drawTargetMarker(Graphics graphics, Target target) {
      // Aim and target centers are both in world coordinates, so the arrow points along the
      // world-space offset.
      int tx = target.node.worldX + (target.node.width >> 1);
      int ty = target.node.worldY + (target.node.height >> 1);
      int dx = tx - GameMIDlet.aimX;
      int dy = ty - GameMIDlet.aimY;
      int dist = integerSqrt(dx * dx + dy * dy);
      // No arrow when the target lies within a quarter of centerX of the aim.
      if (dist < centerX >> 2) { return; }
      // Unit vector scaled by about 1000, built from the integer 1000/dist. Example dx=300,
      // dy=400: dist 500, invDist 2, unit (600, 800).
      int invDist = 1000 / dist;
      int unitX = dx * invDist;
      int unitY = dy * invDist;
      // The tip sits 75 px from screen center: with unit (600, 800) it lands 45 px right and 60 px
      // down, and the tail lies 6 and 8 px back toward center.
      int headX = centerX + 75 * unitX / 1000;
      int headY = (Screen.screenHeight >> 1) + 75 * unitY / 1000;
      int tailX = headX - 10 * unitX / 1000;
      int tailY = headY - 10 * unitY / 1000;
      // (−unitY, unitX) is perpendicular to the direction; times 4 and divided by 1000 it moves
      // each base corner about 4 px to either side of the tail.
      int perpX = 4 * -unitY;
      int perpY = 4 * unitX;
      int leftX = tailX + perpX / 1000;
      int leftY = tailY + perpY / 1000;
      int rightX = tailX - perpX / 1000;
      int rightY = tailY - perpY / 1000;
      graphics.drawLine(headX, headY, leftX, leftY);
      graphics.drawLine(leftX, leftY, rightX, rightY);
      graphics.drawLine(rightX, rightY, headX, headY);
   }

   /** Rotating dashed rings around a visible target, the outer one shrinking in over time. */
   private static void drawTargetRings(Graphics graphics, Target target) {
      // Targets not flagged visible on their node get no rings.
      if (!target.node.visible) { return; }
      int cx = target.node.screenX;
      int cy = target.node.screenY;
      int ringGrowth;
      int innerOffset;
      // At zoom 0x1000 and above the rings are larger, and the outer ring gains 10 px instead of 4
      // of diameter.
      if (GameMIDlet.zoom >= 0x1000) {
         ringGrowth = 10;
         innerOffset = 5;
      } else {
         ringGrowth = 4;
         innerOffset = 2;
      }
      int dim;
      // Each kind gets its own ring diameter and a nudge to the bounding box's top-left so the
      // ring sits on that sprite. Kind 4 also depends on whether a boss exists.
      switch (target.kind) {
         case 0:
            if (GameMIDlet.zoom >= 0x1000) {
               dim = 50;
               cx -= 10;
            } else {
               dim = 10;
               cx -= 3;
               cy += 5;
            }
            break;
         case 1:
            if (GameMIDlet.zoom >= 0x1000) {
               dim = 60;
               cx -= 3;
            } else {
               dim = 10;
               cy += 5;
            }
            break;
         case 2:
            if (GameMIDlet.zoom >= 0x1000) {
               dim = 50;
               cx -= 5;
            } else {
               dim = 10;
               --cx;
               cy += 3;
            }
            break;
         case 4:
            if (GameMIDlet.zoom >= 0x1000) {
               if (GameWorld.boss != null) {
                  dim = 20;
                  cx -= 3;
               } else {
                  dim = 50;
                  cx -= 8;
                  cy += 5;
               }
            } else {
               dim = 10;
               --cx;
               cy += 3;
            }
            break;
         case 50:
         case 51:
         case 53:
         case 54:
         case 55:
            if (GameMIDlet.zoom >= 0x1000) {
               dim = 20;
               cx -= 5;
            } else {
               dim = 7;
               ++cx;
            }
            break;
         case 52:
            if (GameMIDlet.zoom >= 0x1000) {
               dim = 20;
               cx += 6;
            } else {
               dim = 7;
               ++cx;
            }
            break;
         default:
            if (GameMIDlet.zoom >= 0x1000) {
               dim = 30;
               cx -= 9;
               cy -= 10;
            } else {
               dim = 10;
               cx -= 4;
               cy -= 5;
            }
      }

      // The wall-clock milliseconds serve as a start angle in degrees, so the four 45-degree
      // dashes, 90 degrees apart, turn as time passes.
      int angle = (int) System.currentTimeMillis();
      graphics.drawArc(cx, cy, dim, dim, angle, 45);
      graphics.drawArc(cx, cy, dim, dim, angle + 90, 45);
      graphics.drawArc(cx, cy, dim, dim, angle + 180, 45);
      graphics.drawArc(cx, cy, dim, dim, angle + 270, 45);
      angle += 45;
      // The outer ring shrinks from a 100-px diameter to dim+ringGrowth during the 700 ms after
      // this slot's spawn time, then stays there.
      long t0 = GameMIDlet.spawnTimes[target.slot];
      long t1 = t0 + 700L;
      // Example, zoomed kind 0 (dim 50, growth 10): 350 ms after spawn, 100 + (60−100)·512/1024 =
      // 80.
      dim = interpolate(100, dim + ringGrowth, t0, t1);
      // Moving the box up-left by half the extra growth makes the settled outer ring concentric
      // with the inner one.
      cx -= innerOffset;
      cy -= innerOffset;
      // With angle already advanced by 45, these dashes start at angle+90 through angle+360, the
      // same four positions as the inner dashes.
      graphics.drawArc(cx, cy, dim, dim, angle + 45, 45);
      graphics.drawArc(cx, cy, dim, dim, angle + 135, 45);
      graphics.drawArc(cx, cy, dim, dim, angle + 225, 45);
      graphics.drawArc(cx, cy, dim, dim, angle + 315, 45);
   }

   /** Integer linear interpolation from {@code from} to {@code to} over [start..end] at GameWorld.now. */
   public static final int interpolate(int from, int to, long start, long end) {
      return interpolateAt(from, to, start, end, GameWorld.now);
   }

   /** Integer linear interpolation from {@code from} to {@code to} over [start..end] at an explicit time. */
   public static final int interpolateAt(int from, int to, long start, long end, long now) {
      // The result is held at to only after end; before start it keeps moving past from. If end
      // equals start and now is not past end, the division throws ArithmeticException.
      if (now > end) { return to; }
      // The calculation uses 10-bit fixed point: the elapsed fraction becomes a 0..1024 value,
      // scales the span, and the sum is shifted back down. Example (0,102,0,20,10): 102·512 >> 10
      // = 51.
      return (int) (((long) (from << 10) + (long) (to - from) * ((now - start << 10) / (end - start))) >> 10);
   }

   /** Draw the target indicators for an actor. */
   private void drawActor(Graphics graphics, Target actor) {
      // Empty slots (kind −1) and states 1 and 8 get no indicator.
      if (actor.kind == -1 || actor.state == 1 || actor.state == 8) { return; }
      graphics.setColor(actor.barColor);
      if (GameMIDlet.zoom >= 0x1000) { drawTargetMarker(graphics, actor); }
      // Kind 3 never gets rings. Others get them in state 4, or in state 0 when they are kind 4 or
      // their bar colour is anything other than pure green.
      if (actor.kind != 3 && (actor.state == 4
            || actor.state == 0 && (actor.kind == 4 || actor.barColor != 0x00FF00))) {
         drawTargetRings(graphics, actor);
      }
   }

   /**
    * Writes a radial alpha glow of color's RGB, radius radius around (cx,cy), into a row-major
    * buffer width wide. Its height is taken as dest.length / width.
    */
   private static void fillRadialGlow(int[] dest, int width, int cx, int cy, int color, int radius) {
      int xStart = 0;
      int xEnd = width;
      int yStart = 0;
      int yEnd = dest.length / width;
      // The loops are limited to the circle's bounding box, cut to the buffer; the upper bounds
      // are exclusive.
      if (0 < cx - radius) { xStart = cx - radius; }
      if (width > cx + radius) { xEnd = cx + radius; }
      if (0 < cy - radius) { yStart = cy - radius; }
      if (yEnd > cy + radius) { yEnd = cy + radius; }

      for (int xi = xStart; xi < xEnd; ++xi) {
         for (int yi = yStart; yi < yEnd; ++yi) {
            int distance = integerSqrt((cy - yi) * (cy - yi) + (cx - xi) * (cx - xi));
            if (distance <= radius) {
               // Alpha falls linearly with distance: at the center ((20<<8)−1)/20 = 255, and at
               // the rim (−1)/20 truncates to 0.
               int falloff = ((radius - distance << 8) - 1) / radius;
               dest[xi + yi * width] = falloff << 24 | 0xFFFFFF & color;
            } else {
               // Pixels in the box but outside the circle become fully transparent.
               dest[xi + yi * width] = 0;
            }
         }
      }
   }

   /** Two rows of 32-pixel tiles, each cell using a randomly chosen tile offset. */
   private void drawScrollingStrip(Graphics graphics, int y, int xStart, int xEnd) {
      // Offsets are created on first use, so the random tile pattern is fixed for the life of this
      // view.
      if (this.stripOffsets == null) { this.initStripOffsets(); }
      int slotIndex = 0;

      for (int xi = xStart; xi < xEnd; xi += 0x20) {
         // Each 32x32 clip shows only one tile of thirdPlaneImage. Moving the image left by the
         // stored offset chooses among its first three 32-px columns.
         graphics.setClip(xi, y, 0x20, 0x20);
         graphics.drawImage(this.game.thirdPlaneImage, xi - this.stripOffsets[slotIndex][0], y, 0);
         // The lower cell draws the image at the same y, so its clip shows the image's second
         // 32-px row.
         graphics.setClip(xi, y + 0x20, 0x20, 0x20);
         graphics.drawImage(this.game.thirdPlaneImage, xi - this.stripOffsets[slotIndex][1], y, 0);
         // slotIndex counts from zero whatever xStart is, so the strip may span at most
         // stripOffsets.length columns; drawBackdrop passes exactly viewWidth.
         ++slotIndex;
      }

      resetClip(graphics);
   }

   /** Random tile offsets for each cell of the strip. */
   private void initStripOffsets() {
      int slots = viewWidth >> 5;
      // The count is rounded up so a partial last column also gets offsets; a viewWidth of 176
      // gives 5 full columns plus one, so 6.
      if (viewWidth % 0x20 != 0) { ++slots; }
      this.stripOffsets = new int[slots][2];

      for (int i = 0; i < slots; ++i) {
         // abs(nextInt() % 3) is 0, 1 or 2, which picks one of three tiles.
         int topOffset = Math.abs(GameMIDlet.random.nextInt() % 3) * 0x20;
         this.stripOffsets[i][0] = topOffset;
         int bottomOffset = Math.abs(GameMIDlet.random.nextInt() % 3) * 0x20;
         this.stripOffsets[i][1] = bottomOffset;
      }
   }

   /**
    * Fills a 64-px-wide image row by row with a ramp from 0x5B9DCE toward 0xEFF1BC.
    */
   private void createGradientImage(int height) {
      this.gradientImage = Image.createImage(64, height);
      Graphics graphics = this.gradientImage.getGraphics();

      for (int y = 0; y < height; ++y) {
         // Because y stays below height, the last row stops one step short of the end colour.
         int red = interpolateAt(0x5B, 0xEF, 0L, height, y);
         int green = interpolateAt(0x9D, 0xF1, 0L, height, y);
         int blue = interpolateAt(0xCE, 0xBC, 0L, height, y);
         graphics.setColor(red << 16 | green << 8 | blue);
         graphics.drawLine(0, y, 64, y);
      }
   }

   /** Fill the backdrop, tile the gradient image across it and draw the tile strip. */
   private void drawBackdrop(Graphics graphics, int scrollY, int xStart, int y) {
      int xEnd = xStart + viewWidth;
      // The solid fill covers any area that the tiled gradient and strip leave bare.
      clearScreen(graphics, 0x425465);
      if (this.gradientImage == null) { this.createGradientImage(viewHeight); }

      // The gradient is tiled in 64-px steps, matching the width of gradientImage.
      for (int xi = xStart; xi < xEnd; xi += 64) { graphics.drawImage(this.gradientImage, xi, y, 0); }

      this.drawScrollingStrip(graphics, scrollY, xStart, xEnd);
   }

   /** Draw active gameplay effect particles. */
   private void drawEffects(Graphics graphics) {
      for (int slot = 0; slot < this.state.effects.length; ++slot) {
         // An effect type of 0 marks a free slot.
         if (this.state.effectType[slot] == 0) { continue; }
         int[][] particles = this.state.effects[slot];

         for (int index = 0; index < particles.length; ++index) {
            int[] particle = particles[index];
            // Field [4] doubles as life: particles at or below zero are not drawn.
            if (particle[4] <= 0) { continue; }
            // Positions are world coordinates with 10 fractional bits; zoom is also 10-bit fixed
            // point (1024 is 1:1), and the camera offset gives screen coordinates.
            int startX = particle[0] >> 10;
            int startY = particle[1] >> 10;
            int x = (startX * GameMIDlet.zoom >> 10) - GameWorld.cameraX;
            int y = (startY * GameMIDlet.zoom >> 10) - GameWorld.cameraY;
            // The bounds are strict, so a particle exactly on a clip edge is skipped.
            if (x > GameMIDlet.clipLeft && x < GameMIDlet.clipRight
                  && y > GameMIDlet.clipTop && y < GameMIDlet.clipBottom) {
               switch (this.state.effectType[slot]) {
                  case 2:
                     graphics.setColor(0xFFFF00);
                     // Type 2 draws a yellow streak whose length comes from the velocity fields.
                     graphics.drawLine(x, y, x + (particle[2] >> 8), y + (particle[3] >> 4));
                     break;
                  case 3:
                     // Type 3 greys darken as field [4] grows from 0 to 450, then stay at 0x44.
                     // Example 225 gives 170 − 51 = 119 (0x777777); each blob is a random 1 to 3
                     // px across.
                     int shade = interpolateAt(0xAA, 0x44, 0L, 450L, particle[4]);
                     graphics.setColor((shade << 16) | (shade << 8) | shade);
                     graphics.fillArc(x, y, 1 + Math.abs(GameMIDlet.random.nextInt() % 3),
                           1 + Math.abs(GameMIDlet.random.nextInt() % 3), 0, 360);
                     break;
                  case 5:
                     // abs(nextInt() % 2) is 0 or 1, and 0 is mapped to −1, so the bolt heads
                     // randomly left or right.
                     int dx = Math.abs(GameMIDlet.random.nextInt() % 2);
                     if (dx == 0) { dx = -1; }
                     int px = x, py = y;
                     int step = 0x60FF;
                     int seg;
                     for (seg = 0; seg < 3; ++seg) {
                        // The colour rises by 0x3000 per segment: 0x0090FF, 0x00C0FF, then
                        // 0x00F0FF.
                        step += 0x3000;
                        graphics.setColor(step);
                        // Each segment moves 10 to 19 px sideways and −14 to 14 px vertically from
                        // the last end point.
                        int nx = px + dx * (10 + Math.abs(GameMIDlet.random.nextInt() % 10));
                        int ny = py + GameMIDlet.random.nextInt() % 15;
                        graphics.drawLine(px, py, nx, ny);
                        px = nx;
                        py = ny;
                     }
                     break;
               }
            }
         }
      }
   }

   /** Rasterize the composite scene-view frame for the background cache. */
   private void buildBackground() {
      // sceneImage is static, so one cached frame serves every GameView until something sets it
      // back to null.
      sceneImage = Image.createImage(bufferWidth, bufferHeight);
      Graphics backdrop = sceneImage.getGraphics();
      // Two Graphics on the same image let level objects paint with their own clip state apart
      // from the backdrop pass.
      Graphics buffer = sceneImage.getGraphics();
      this.drawBackdrop(buffer, 0x6F, 0, 0);

      for (int i = 0; i < GameMIDlet.levelObjects.length; ++i) {
         // Only level objects with hitId below 9 are baked into the cached scene.
         if (GameMIDlet.levelObjects[i].hitId < 9) {
            GameMIDlet.levelObjects[i].paintAt(backdrop, 0, 0, GameMIDlet.levelObjects[i].phase);
         }
      }

      // The top 21 rows are then overwritten by the top part of displayImage.
      backdrop.setClip(0, 0, viewWidth, 21);
      backdrop.drawImage(this.game.displayImage, 0, 0, 0);
   }

   /** In-session HUD: stacked round cells, magazine image and animation. */
   private void drawHud(Graphics graphics) {
      GameMIDlet.bulletAnim.offsetX = 141;
      GameMIDlet.bulletAnim.offsetY = 197;

      // The stack start is lowered so the top cell always lands at y 167 for one or more rounds.
      // With 6 rounds the cells run 192, 187, … 167; with 3 rounds they run 177, 172, 167.
      GameMIDlet.bulletAnim.offsetY -= 5 * (6 - GameMIDlet.roundsLeft + 1);

      for (int slot = 0; slot < GameMIDlet.roundsLeft; ++slot) {
         GameMIDlet.bulletAnim.drawCell(graphics, 0, 0, 0, 0, -1);
         GameMIDlet.bulletAnim.offsetY -= 5;
      }

      GameMIDlet.bulletAnim.offsetX = 146;
      GameMIDlet.bulletAnim.offsetY = 167;
      resetClip(graphics);
      graphics.drawImage(this.game.magazineImage, 139, 166, 0);
      // The magazine image and the animated cell are drawn after the stack, so they overlap it.
      GameMIDlet.bulletAnim.draw(graphics, System.currentTimeMillis(), 0, -1);
   }

   /** Translucent cone toward the wander point, with a glow at its end. */
   private void drawSearchlight(Graphics graphics) {
      // A wanderStage of zero or less means no searchlight this frame.
      if (this.state.wanderStage <= 0) { return; }

      // Vector from the beam's source at (−20, 140) in view coordinates to the wander point.
      int dx = this.state.wanderX + 20;
      int dy = this.state.wanderY - 140;
      int dist = integerSqrt(dx * dx + dy * dy);
      // A point within the 20-px glow radius of the source is not drawn.
      if (dist <= 20) { return; }

      // 20·1024/dist is the ratio of the glow radius to the distance in 10-bit fixed point, and it
      // goes to GameWorld.atanLookup to get the beam's half angle.
      int deg = 20480 / dist;
      int angle = GameWorld.atanLookup(deg);
      int c = GameWorld.cosDeg(angle);
      // The >> 10 shifts treat cosDeg and sinDeg as 1024-scaled. The far edge of the cone is
      // centered dist·cos² along the axis and reaches ±dist·sin·cos across it.
      int cosSc = c * dist >> 10;
      int ringWidth = c * cosSc >> 10;
      int inStepHalf = GameWorld.sinDeg(angle) * cosSc >> 10;
      int midX = -20 + dx * ringWidth / dist;
      int midY = 140 + dy * ringWidth / dist;
      int perpX = -dy * inStepHalf / dist;
      int perpY = dx * inStepHalf / dist;
      // The apex sits off-screen at the source, shifted by the 21-px top strip like the other two
      // corners.
      int x2 = -20;
      int y2 = 161;
      int x1 = 0 + (midX + perpX);
      int y1 = 21 + (midY + perpY);
      int x3 = 0 + (midX - perpX);
      int y3 = 21 + (midY - perpY);
      DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);
      // DirectGraphics takes an ARGB colour, so alpha 0x44 makes the cone translucent, which the
      // plain Graphics API cannot do.
      dg.fillTriangle(x2, y2, x1, y1, x3, y3, 0x4412AAFF);
      // The 40x40 glow from the constructor is centered on the wander point, below the top strip.
      graphics.drawImage(Image.createRGBImage(this.spotlightPixels, 40, 40, true), 0 + this.state.wanderX - 20,
            21 + this.state.wanderY - 20, 0);
   }

   private static void drawLetterbox(Graphics graphics) {
      graphics.setColor(0);
      // Black 40-px bars at the top of the viewport, just under the 21-px strip, and at the bottom
      // of the buffer.
      graphics.fillRect(0, 21, viewWidth, 40);
      graphics.fillRect(0, bufferHeight - 40, viewWidth, 40);
   }

   /**
    * Draw the horizontally centered frame image at {@code y} and the label inside it.
    */
   private void drawButton(Graphics graphics, String label, int x, int y, int width, int height, int align) {
      // Position and size come from frameImage: it is centered on centerX at row y, and the text
      // box is the frame less a 5-px margin.
      int frameWidth = this.game.frameImage.getWidth();
      int sideWidth = frameWidth >> 1;
      int left = centerX - sideWidth;
      graphics.drawImage(this.game.frameImage, centerX - sideWidth, y, 0);
      int frameHeight = this.game.frameImage.getHeight();
      if (label != null) {
         if (align == 1) {
            this.game.arcadeFont.drawText(graphics, label, left + 5, y + 5, frameWidth - 10, frameHeight - 10, 3);
         } else {
            // Labels not aligned as 1 use goldFont, with 32 more px kept clear on the left.
            GameMIDlet.goldFont.drawText(graphics, label, left + 37, y + 5, frameWidth - 10 - 32, frameHeight - 10, 3);
         }
      }
   }

   /** Handle queued key input for the pause menu. */
   private void handleInput() {
      // The whole queue is drained in one call, so several presses in one frame all take effect.
      while (GameMIDlet.charMap.hasPending) {
         char ch = GameMIDlet.charMap.next();
         switch (GameMIDlet.charMap.eventType) {
            case CharMap.PRESSED:
               switch (ch) {
                  // Codes 0 to 2 and the '5' key confirm the selected item.
                  case 0:
                  case 1:
                  case 2:
                  case '5':
                     this.activateMenuItem();
                     break;
                  case 5:
                  case '2':
                     // Adding length before the modulo keeps it non-negative: moving up from 0
                     // wraps to 2.
                     this.menuIndex = (this.menuIndex - 1 + menuLabels.length) % menuLabels.length;
                     break;
                  case 6:
                  case '8':
                     this.menuIndex = (this.menuIndex + 1) % menuLabels.length;
               }
            default:
         }
      }
   }

   private void activateMenuItem() {
      switch (this.menuIndex) {
         case 0:
            // Index 0 resumes play, 1 toggles sound, and 2 stops runLoop and returns to the main
            // menu.
            this.state.resume(System.currentTimeMillis());
            break;
         case 1:
            GameMIDlet.soundOn = !GameMIDlet.soundOn;
            break;
         case 2:
            this.running = false;
            GameMIDlet.state = GameMIDlet.MENU_STATE;
            GameMIDlet.menuState = 0;
      }
   }

   /** Pause menu items with the selection underlined. */
   private void drawMenu(Graphics graphics) {
      // Rows start at y 77 and are 15 px apart.
      int anchorY = 0x4D;
      resetClip(graphics);

      for (int i = 0; i < menuLabels.length; ++i) {
         StringBuffer row = new StringBuffer(menuLabels[i]).append(" ");
         // Row 1 gets the on or off text line appended after its label.
         if (i == 1) {
            if (GameMIDlet.soundOn) { row.append(GameMIDlet.textLines[6]); }
            else { row.append(GameMIDlet.textLines[7]); }
         }

         GameMIDlet.goldFont.drawText(graphics, row.toString(), 20, anchorY, menuItemWidth, 30, 3);
         if (i == this.menuIndex) {
            graphics.setColor(0xFF0000);
            graphics.drawLine(25, anchorY + 9, 20 + menuItemWidth - 5, anchorY + 9);
            graphics.drawLine(25, anchorY + 21, 20 + menuItemWidth - 5, anchorY + 21);
         }

         anchorY += 15;
      }
   }

   /** Scoreboard overlay. */
   private static void drawScoreHud(Graphics graphics) {
      StringBuffer digits;
      // Leading zeros pad the score to five digits, so 42 shows as 00042; from 10000 up no zeros
      // are added.
      if (GameMIDlet.score < 10) { digits = new StringBuffer("0000"); }
      else if (GameMIDlet.score < 100) { digits = new StringBuffer("000"); }
      else if (GameMIDlet.score < 1000) { digits = new StringBuffer("00"); }
      else if (GameMIDlet.score < 10000) { digits = new StringBuffer("0"); }
      else { digits = new StringBuffer(""); }

      digits.append(GameMIDlet.score);
      GameMIDlet.goldFont.drawText(graphics, digits.toString(), 75, 11, 6);
      StringBuffer multiplier = new StringBuffer("x").append(GameMIDlet.lifeCount);
      GameMIDlet.goldFont.drawText(graphics, multiplier.toString(), 12, 8, 6);
      if (GameMIDlet.popupImage != null) {
         // The popup slides from its start to its end point over 200 ms, stays there until 800 ms
         // after start, and is then cleared here, so painting also ends it.
         int x = interpolate(GameMIDlet.popupX, GameMIDlet.popupEndX,
            GameMIDlet.popupStart, GameMIDlet.popupStart + 200L);
         int y = interpolate(GameMIDlet.popupY, GameMIDlet.popupEndY,
            GameMIDlet.popupStart, GameMIDlet.popupStart + 200L);
         if (GameWorld.now < GameMIDlet.popupStart + 200L + 600L) {
            graphics.drawImage(GameMIDlet.popupImage, x, y, 0);
         } else {
            GameMIDlet.popupImage = null;
         }
      }

      // The vest icon shows while a bonus is pending.
      if (GameMIDlet.bonusPending) { graphics.drawImage(GameMIDlet.vestImage, 141, 1, 0); }

      if (GameMIDlet.bonusActive && GameMIDlet.bonusUntil > GameWorld.now) {
         // The cast applies before the division, giving whole seconds left, rounded down.
         int seconds = (int) (GameMIDlet.bonusUntil - GameWorld.now) / 1000;
         if (seconds <= 5) {
            // In the last five seconds the icon blinks on the first half of each wall-clock
            // second, and the count shows beside it, reading 0 during the final second.
            boolean flash = System.currentTimeMillis() % 1000L < 500L;
            if (flash) { graphics.drawImage(GameMIDlet.specialBulletImage, 158, 2, 0); }
            StringBuffer count = new StringBuffer("").append(seconds);
            GameMIDlet.goldFont.drawText(graphics, count.toString(), 158, 7, 6);
         } else {
            graphics.drawImage(GameMIDlet.specialBulletImage, 158, 2, 0);
         }
      }
   }

   /** Single main paint dispatch. */
   public final void render(Graphics graphics) {
      // After running is cleared, frames draw nothing.
      if (!this.running) { return; }
      // Any zoom below 1100 snaps to exactly 1024 and the viewport, targets and view are
      // recomputed. Since 1024 is still below 1100, this runs again on every such frame, except in
      // phase 9.
      if (GameMIDlet.zoom < 1100 && this.state.phase != 9) {
         GameMIDlet.zoom = 1024;
         GameMIDlet.setupViewport();
         GameWorld.refreshTargets();
         this.state.updateView();
      }
      // While paused only the frame and menu are drawn over the last picture.
      if (this.state.paused) {
         this.drawButton(graphics, null, 20, 60, menuItemWidth, 30, 1);
         this.drawMenu(graphics);
         return;
      }
      int scrollYOffset;
      // The scene cache is built only at 1:1 zoom in phase 0, because its level objects are
      // painted at fixed positions.
      if (sceneImage == null && this.state.phase == 0 && GameMIDlet.zoom == 1024) {
         this.buildBackground();
      }
      if (GameMIDlet.zoom < 0x1000 && this.state.phase == 0) {
         graphics.drawImage(sceneImage, 0, 0, 0);
         this.drawSearchlight(graphics);
         if (GameWorld.boss != null) { GameWorld.boss.paintAt(graphics, 0, 0, 1); }
      } else {
         scrollYOffset = 0;
         // Phase 9 slides the tile strip down 40 px, and phase 10 slides it up from 30 px to 0,
         // each over 2 s from startTime.
         if (this.state.phase == 9) {
            scrollYOffset = 0x15 + interpolate(0, 0x28, GameMIDlet.startTime, GameMIDlet.startTime + 2000L);
         } else if (this.state.phase == 10) {
            scrollYOffset = 0x15 + interpolate(0x1E, 0, GameMIDlet.startTime, GameMIDlet.startTime + 2000L);
         }

         this.drawBackdrop(graphics, 0x6F + scrollYOffset, 0, 0);
         if (this.state.phase == 1 || this.state.phase == 2) {
            for (int i = 0; i < GameMIDlet.levelObjects.length; ++i) {
               // In phases 1 and 2, only level objects whose screen rectangle is updated as
               // on-screen are painted; other phases paint them all.
               if (GameMIDlet.levelObjects[i].updateScreenRect(GameWorld.cameraX, GameWorld.cameraY, 0, 0)) {
                  GameMIDlet.levelObjects[i].paintAt(graphics, 0, 0, GameMIDlet.levelObjects[i].phase);
               }
            }
         } else {
            for (int i = 0; i < GameMIDlet.levelObjects.length; ++i)
            { GameMIDlet.levelObjects[i].paintAt(graphics, 0, 0, GameMIDlet.levelObjects[i].phase); }
         }
      }
      for (int i = 0; i < GameMIDlet.targets.length; ++i) {
         Target target = GameMIDlet.targets[i];
         // Kind −1 marks an empty target slot.
         if (target.kind == -1) { continue; }
         target.paint(graphics, GameWorld.cameraX, GameWorld.cameraY);
         // Fire animation for state 4: shown for kinds 50 and up at any zoom, for lower kinds only
         // when zoomed, and moved per kind onto the sprite.
         if (target.state == 4 && (target.kind >= 50 || GameMIDlet.zoom >= 0x1000)) {
            GameMIDlet.fireAnim.offsetX = target.node.screenX;
            GameMIDlet.fireAnim.offsetY = target.node.screenY;
            switch (target.kind) {
               case 0:
                  GameMIDlet.fireAnim.offsetX += 10;
                  GameMIDlet.fireAnim.offsetY += 0x1D;
                  break;
               case 1:
                  GameMIDlet.fireAnim.offsetY += 0x13;
                  break;
               case 2:
                  GameMIDlet.fireAnim.offsetX += 10;
                  GameMIDlet.fireAnim.offsetY += 0x1E;
                  break;
               case 4:
                  if (GameWorld.boss != null) {
                     GameMIDlet.fireAnim.offsetX -= 4;
                     GameMIDlet.fireAnim.offsetY += 5;
                  } else {
                     GameMIDlet.fireAnim.offsetX += 10;
                     GameMIDlet.fireAnim.offsetY += 20;
                  }
                  break;
               case 50:
               case 51:
                  if (GameMIDlet.zoom < 0x1000) { GameMIDlet.fireAnim.offsetX -= 3; }
                  break;
               case 52:
                  if (GameMIDlet.zoom > 1024) { GameMIDlet.fireAnim.offsetX += 10; }
            }
            GameMIDlet.fireAnim.draw(graphics, System.currentTimeMillis(), 0, -1);
         }
         // Score text for state 3 (any kind) or for state 1 with kinds below 50: kind 3 or state 3
         // shows −1000, others show that slot's points.
         if (target.state == 3 || target.state == 1 && target.kind < 50) {
            String score;
            if (target.kind == 3 || target.state == 3) {
               resetClip(graphics);
               score = "-1000";
            } else {
               resetClip(graphics);
               score = new StringBuffer("+").append(Integer.toString(GameMIDlet.slotPoints[i]))
                     .toString();
            }

            // The text sits right of the sprite and one sprite height above its top.
            int textX = target.node.screenX + target.node.width;
            int textY = target.node.screenY - target.node.height;
            this.game.arcadeFont.drawText(graphics, score, textX, textY, 6);
         }
      }
      if (GameMIDlet.specialTarget.kind != -1) {
         GameMIDlet.specialTarget.paint(graphics, GameWorld.cameraX, GameWorld.cameraY);
      }

      resetClip(graphics);
      this.drawParticles(graphics);
      // Wide view: crosshair in phase 0, and in other phases the top strip redrawn over anything
      // that spilled into it.
      if (GameMIDlet.zoom < 0x1000) {
         if (this.state.phase == 0) {
            // Aim is in world coordinates: it is scaled by zoom, the camera is subtracted, and the
            // image is centered on the result.
            int crosshairX = (GameMIDlet.aimX * GameMIDlet.zoom >> 10) - GameWorld.cameraX
                  - (this.game.crosshairImage.getWidth() >> 1);
            int crosshairY = (GameMIDlet.aimY * GameMIDlet.zoom >> 10) - GameWorld.cameraY
                  - (this.game.crosshairImage.getHeight() >> 1);
            graphics.drawImage(this.game.crosshairImage, crosshairX, crosshairY, 0);
         }

         if (this.state.phase != 0) {
            graphics.setClip(0, 0, viewWidth, 21);
            graphics.drawImage(this.game.displayImage, 0, 0, 0);
         }

         resetClip(graphics);
      } else {
         // Close view: the full displayImage, the ammunition HUD, and an impact cell picked by
         // hitZone until hitMarkUntil.
         graphics.drawImage(this.game.displayImage, 0, 0, 0);
         this.drawHud(graphics);
         if (GameWorld.now < this.state.hitMarkUntil) {
            resetClip(graphics);
            GameMIDlet.impactAnim.drawCell(graphics, this.state.hitZone - 2, 0, 0, 0, -1);
            resetClip(graphics);
         }
      }

      // Target arrows and rings appear only in phases 0, 1 and 2.
      if (this.state.phase == 0 || this.state.phase == 1 || this.state.phase == 2) {
         for (int i = 0; i < GameMIDlet.targets.length; ++i) {
            Target target = GameMIDlet.targets[i];
            resetClip(graphics);
            if (this.state.phase != 3 || this.state.shooter == target) {
               this.drawActor(graphics, target);
            }
         }

         if (GameMIDlet.specialTarget.kind != -1) { this.drawActor(graphics, GameMIDlet.specialTarget); }
      }

      this.drawEffects(graphics);

      switch (this.state.phase) {
         case 0:
         case 1:
         case 2:
         case 12:
         case 14:
            // These phases fall through into 17, which draws the score HUD, the blinking notice
            // and the status text.
            if (GameMIDlet.zoom < 0x1000) { this.drawSky(graphics); }
         case 17:
            resetClip(graphics);
            drawScoreHud(graphics);
            // The notice shows only while nextBlink has not passed and blinkPhase is set.
            if (GameWorld.now <= this.state.nextBlink && this.state.blinkPhase) {
               this.drawButton(graphics, GameMIDlet.textLines[15], 30, 61, labelWidth, 30, 1);
            }

            // scrollYOffset is reused here as the text's x. In the last 500 ms it grows from 1 to
            // viewWidth, sliding the text off to the right.
            if (GameMIDlet.zoom >= 0x1000 && GameMIDlet.statusUntil >= GameWorld.now) {
               scrollYOffset = 0;
               long fade = GameMIDlet.statusUntil - 500L;
               if (fade <= GameWorld.now) {
                  int xOffset = interpolate(1, viewWidth, fade, GameMIDlet.statusUntil);
                  // Font alpha follows x divided by 8, and it is set back to 1 once the text is
                  // drawn.
                  this.game.arcadeFont.alpha = (byte) (xOffset >> 3);
                  scrollYOffset += xOffset;
               }

               this.game.arcadeFont.drawText(graphics, GameMIDlet.statusText, scrollYOffset, labelY, statusWidth, 20, 3);
               this.game.arcadeFont.alpha = 1;
            }

            if (this.state.phase == 12) {
               this.drawButton(graphics, GameMIDlet.textLines[19], 20, 60, menuItemWidth, 30, 1);
            }

            if (this.state.phase == 14 || this.state.phase == 17) { drawLetterbox(graphics); }
            break;
         case 3:
            this.drawButton(graphics, GameMIDlet.textLines[34], 30, 61, labelWidth, 30, 1);
            graphics.drawImage(this.game.hurtImage, GameMIDlet.hurtX - 13, GameMIDlet.hurtY - 19, 0);
            resetClip(graphics);
            break;
         case 8:
         case 9:
         case 10:
            drawLetterbox(graphics);
            break;
         // Phase 15 draws the sky and falls into 16, which adds the explosion animation only in
         // phase 16.
         case 15:
            this.drawSky(graphics);
         case 16:
            if (this.state.phase == 16) {
               GameMIDlet.explosionAnim.draw(graphics, System.currentTimeMillis(), 0, -1);
               resetClip(graphics);
            }

            // Once messageLine passes the last line, no message frame or head image is drawn.
            if (GameMIDlet.messageLine >= GameMIDlet.messageLines.length) { break;
            }

            this.drawButton(graphics, GameMIDlet.messageLines[GameMIDlet.messageLine], 45, 66, 70, 23, 0);
            graphics.drawImage(this.game.bossHeadImage, 20, 81, 0);
            break;
         case 18:
            // Progress reads stage-step. Level 1 shows 1 and sectionIndex/2+1. Even levels halve
            // to the stage with step 5, so level 4 is 2-5. Odd levels above 1 round up, so level 5
            // with sectionIndex 2 is 3-2.
            int stage = GameMIDlet.currentLevel;
            int killStep = (GameMIDlet.sectionIndex >> 1) + 1;
            if (stage > 1) {
               if (stage % 2 == 0) {
                  stage >>= 1;
                  killStep = 5;
               } else {
                  stage = stage + 1 >> 1;
               }
            }

            StringBuffer progress = new StringBuffer(GameMIDlet.textLines[30]).append(" ")
               .append(stage);
            progress.append("-");
            progress.append(killStep);
            this.drawButton(graphics, progress.toString(), 20, 60, menuItemWidth, 30, 1);
            break;
         case 19:
            this.drawButton(graphics, GameMIDlet.textLines[31], 20, 60, menuItemWidth, 30, 1);
            // Returns at once, skipping the rifle, crosshair and HUD drawn below.
            return;
         default:
            break;
         // Phase 20 draws the effects again and puts 500 beside every occupied target slot.
         case 20:
            this.drawEffects(graphics);
            for (int ix = 0; ix < GameMIDlet.targets.length; ++ix) {
               Target target = GameMIDlet.targets[ix];
               if (target.kind == -1) { continue; }

               resetClip(graphics);
               String score = "500";
               int textX = target.node.screenX + target.node.width;
               int textY = target.node.screenY - target.node.height;
               this.game.arcadeFont.drawText(graphics, score, textX, textY, 6);
            }
            break;
      }

      // Wide-view finish: the crosshair is drawn again over the sky, then the rifle, the top strip
      // and the score HUD.
      if (GameMIDlet.zoom < 0x1000) {
         if (this.state.phase == 0) {
            int crosshairX = (GameMIDlet.aimX * GameMIDlet.zoom >> 10) - GameWorld.cameraX
                  - (this.game.crosshairImage.getWidth() >> 1);
            int crosshairY = (GameMIDlet.aimY * GameMIDlet.zoom >> 10) - GameWorld.cameraY
                  - (this.game.crosshairImage.getHeight() >> 1);
            graphics.drawImage(this.game.crosshairImage, crosshairX, crosshairY, 0);
         }

         // The rifle animates in phases 11 and 13, is hidden in 8, 9, 10, 14 and 17, and otherwise
         // shows its first cell.
         if (this.state.phase == 11 || this.state.phase == 13) {
            GameMIDlet.rifleAnim.draw(graphics, System.currentTimeMillis(), 0, -1);
         } else if (this.state.phase != 8 && this.state.phase != 9 && this.state.phase != 10
               && this.state.phase != 14 && this.state.phase != 17) {
            GameMIDlet.rifleAnim.drawCell(graphics, 0, 0, 0, 0, -1);
         }

         resetClip(graphics);
         if (this.state.phase != 0) {
            graphics.setClip(0, 0, viewWidth, 21);
            graphics.drawImage(this.game.displayImage, 0, 0, 0);
         }

         resetClip(graphics);
         drawScoreHud(graphics);
      }
   }

   /** Main loop. Advances the game state in fixed 20 ms steps, runs the pause menu
    * input while paused and repaints the canvas.
    */
   public final void runLoop() {
      // The state is reset once before the first frame.
      this.state.reset();

      while (this.running) {
         phaseSwitch:
         switch (this.state.phase) {
            // Phase 7 ends the loop, and the menu is set to state 11 unless it is already 10 or
            // 12.
            case 7:
               this.running = false;
               if (GameMIDlet.menuState != 10 && GameMIDlet.menuState != 12) {
                  GameMIDlet.menuState = 11;
               }
               break;
            default:
               // Game time to reach: the wall clock less all time spent paused.
               long current = System.currentTimeMillis() - this.state.pausedDuration;
               if (!this.state.paused) {
                  long skew;
                  // If play is more than 60 ms behind, the excess is counted as paused time, so
                  // one pass catches up at most about 60 ms. Example: 100 ms behind adds 40 to
                  // pausedDuration, then 3 steps run.
                  if ((skew = current - GameWorld.now) > 60L) {
                     this.state.pausedDuration += skew - 60L;
                     current -= skew - 60L;
                  }

                  while (true) {
                     // This break leaves the whole switch, skipping handleInput, so menu keys are
                     // handled only while paused.
                     if (GameWorld.now >= current || this.state.phase == 7) { break phaseSwitch; }

                     // Each update advances the shared clock by exactly 20 ms, keeping the
                     // simulation steps fixed.
                     GameWorld.now += 20L;
                     this.state.update();
                  }
               }

               this.handleInput();
         }

         // serviceRepaints waits for the requested paint, so render never runs during an update
         // pass.
         if (this.running) {
            requestRepaint();
            canvas.serviceRepaints();
         }

         try {
            // A 10 ms sleep between passes leaves time for other threads.
            Thread.sleep(10L);
         } catch (InterruptedException exception) {
            exception.printStackTrace();
         }
      }
   }
}
