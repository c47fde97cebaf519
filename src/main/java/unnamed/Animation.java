package unnamed;

import com.veldator.asniper.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite-based animation with sequence playback.
 *
 * <p>An animation is defined by a set of frame images, a cell table and
 * sequence tables. Each cell packs the source x offset, y offset, width and
 * height into its bytes. Each sequence entry packs the duration (in units of
 * 100 ms), the X offset, the Y offset and the cell index.</p>
 *
 * <p>The animation supports:</p>
 * <ul>
 *   <li>Sequence-based playback with timing</li>
 *   <li>Sub-region clipping of the frame image</li>
 *   <li>A shadow image when no frame image is present</li>
 *   <li>Secondary sprite overlay</li>
 * </ul>
 */
 public final class Animation {

    public int frameIndex = 0;
    public Image[] frames;
    public int kind;
    public int state = 2;
    public int offsetX;
    public int offsetY;
    public int frameDelay = 1;
    public long lastFrameTime;
    public int sequence = 0;
    public long totalDuration = 0L;
    public long[][] frameTimes;
    public boolean loop;
    public long startTime = 0L;
    public int[] cellData;
    public int[][] sequences;

    /**
     * Stores the arguments through setup, so the timeline is built only when both cell and
     * sequence tables are present.
     */
    public Animation(Image[] images, int kind, boolean loop, int[] cellData, int[][] sequences) {
        setup(images, kind, loop, cellData, sequences);
    }

    public final void setup(Image[] images, int type, boolean loop, int[] cellData, int[][] sequences) {
        this.frames = images;
        this.kind = type;
        this.loop = loop;

        // Without both tables no timeline is built, and frameTimes and totalDuration keep their
        // earlier values.
        if (cellData != null && sequences != null) {
            this.cellData = cellData;
            this.sequences = sequences;
            buildTimeline();
        } else {
            this.cellData = cellData;
            this.sequences = sequences;
        }
    }

    /**
     * Converts the current sequence into [start, end] millisecond spans from byte 0 of each entry.
     * For example, durations 2 and 3 give [0,200], [200,500] and totalDuration 500.
     */
    private void buildTimeline() {
        int[] seq = sequences[sequence];
        frameTimes = new long[seq.length][];

        long elapsed = 0L;
        for (int i = 0; i < seq.length; i++) {
            int entry = seq[i];
            long frameDuration = readPackedInt(entry, 0) * 100;
            long start = elapsed;
            elapsed += frameDuration;
            frameTimes[i] = new long[] {
                    start,
                    elapsed
            };
        }

        totalDuration = elapsed;
    }

    /**
     * The byte cast sign-extends, so packed X/Y offsets can be negative (0xFF reads as -1).
     */
    public static final byte readPackedByte(int packed, int index) {
        int shift = index << 3;
        int mask = 0xFF << shift;
        return (byte)((packed & mask) >> shift);
    }

    /**
     * Unsigned for indices 0 to 2 (0 to 255).
     */
    public static final int readPackedInt(int packed, int index) {
        int shift = index << 3;
        int mask = 0xFF << shift;
        return (packed & mask) >> shift;
    }

    /**
     * Renders a frame for the given animation time.
     *
     * @param graphics  screen graphics
     * @param frameTime current time in milliseconds
     * @param zoom        zoom scale (4096 picks the near image); the screen position is offsetX/offsetY
     * @param overlayType overlay drawn over the frame (see drawCell), -1 for none
     */
    public final void draw(Graphics graphics, long frameTime, int zoom, int overlayType) {
        int frame = frameAt(frameTime);
        drawFrame(graphics, frame, zoom, overlayType);
    }

    private void drawFrame(Graphics graphics, int frame, int zoom, int overlayType) {
        // A frame of -1 means a non-looping animation has run past its end, so nothing is drawn.
        if (frame != -1 && sequences.length >= sequence && sequences[sequence].length >= frame) {
            int packedFrame = sequences[sequence][frame];
            int cellIndex = readPackedInt(packedFrame, 3);
            int dx = readPackedByte(packedFrame, 1);
            int dy = readPackedByte(packedFrame, 2);
            drawCell(graphics, cellIndex, dx, dy, zoom, overlayType);
        }
    }

    /*
        Overlay types:
            0 - shield
            2 - cross
            3 - cross
            4 - woman
            5 - woman
     */
    
    /**
     * Draws a single sprite cell with an optional overlay image.
     */
    public final void drawCell(Graphics graphics, int cellIndex, int offsetX, int offsetY, int zoom, int overlayType) {
        // States 0 and 1 alternate every frameDelay ms to blink. States 2 and 3 never toggle, so 2
        // always shows the frame and 3 never does.
        if (state <= 1 && System.currentTimeMillis() - lastFrameTime > frameDelay) {
            lastFrameTime = System.currentTimeMillis();
            state = (state + 1) % 2;
        }
        offsetX += this.offsetX;
        offsetY += this.offsetY;
        int clipX = offsetX;
        int clipWidth = readPackedInt(cellData[cellIndex], 2);
        int clipY = offsetY;
        int clipHeight = readPackedInt(cellData[cellIndex], 3);
        int imageIndex = 0;
        int xOffset = readPackedInt(cellData[cellIndex], 0);
        int yOffset = readPackedInt(cellData[cellIndex], 1);

        // Kinds 31 to 49 always use image 0 with the cell at full size. For other kinds, zoom of
        // 4096 or more picks image 1 unscaled, while below it image 0 is scaled down. Kinds from
        // 50 up halve the cell geometry, and lower kinds quarter it, so a width of 40 becomes 20
        // or 10.
        if (kind <= 30 || kind >= 50) {

            if (zoom >= 4096) {
                imageIndex = 1;
            } else {
                if (kind >= 50) {
                    clipWidth >>= 1;
                    clipHeight >>= 1;
                    xOffset >>= 1;
                    yOffset >>= 1;
                } else {
                    clipWidth /= 4;
                    clipHeight /= 4;
                    xOffset /= 4;
                    yOffset /= 4;
                }
            }
        }

        Image image = frames[imageIndex];

        if(image == null) {
            // No frame image: draw only the shadow
            Image shadow = GameMIDlet.shadowImage;
            if(this.kind == 1) {
                shadow = GameMIDlet.hostageShadowImage;
            } else if(this.kind >= 10 && this.kind <= 13) {
                shadow = GameMIDlet.itemShadowImage;
            }

            // Centres the shadow horizontally on the cell and aligns its bottom with the cell
            // bottom. A 20-wide shadow over a 10-wide cell lands at offsetX - 5.
            int x = offsetX - ((shadow.getWidth() - clipWidth) >> 1);
            int y = offsetY - (shadow.getHeight() - clipHeight);

            BaseScreen.resetClip(graphics);
            graphics.drawImage(shadow, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }

        // Trims the clip so the cell never spills past the right or bottom edge of the game view.
        if(clipX + clipWidth > GameView.viewWidth) {
            clipWidth = GameView.viewWidth - clipX;
        }

        if(clipY + clipHeight > GameView.viewHeight) {
            clipHeight = GameView.viewHeight - clipY;
        }

        // The clip window sits at the cell's screen spot. The sheet is drawn shifted left and up
        // by the cell's source offset, so only that cell shows through.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);

        // State 1 hides the frame (blinking)
        if(state != 3 && state != 1) {
            graphics.drawImage(image, offsetX - xOffset, offsetY - yOffset, Graphics.TOP | Graphics.LEFT);
        }

        // Each overlay resets the clip first, so the cell clip does not cut it off.
        switch(overlayType) {
            default:
                break;

            case 0: // shield
                BaseScreen.resetClip(graphics);
                graphics.drawImage(GameMIDlet.shield3Image, offsetX + 11, offsetY + 10, Graphics.TOP | Graphics.LEFT);
                break;

            case 2: // cross
                BaseScreen.resetClip(graphics);
                graphics.drawImage(GameMIDlet.crossImage, offsetX + 10, offsetY + 10, Graphics.TOP | Graphics.LEFT);
                break;

            case 3: // cross
                BaseScreen.resetClip(graphics);
                graphics.drawImage(GameMIDlet.crossImage, offsetX + 10, offsetY + 10, Graphics.TOP | Graphics.LEFT);
                break;

            case 4: // woman
                BaseScreen.resetClip(graphics);
                graphics.drawImage(GameMIDlet.womanImage, offsetX + 15, offsetY + 6, Graphics.TOP | Graphics.LEFT);
                break;

            case 5: // woman
                BaseScreen.resetClip(graphics);
                graphics.drawImage(GameMIDlet.womanImage, offsetX + 17, offsetY - 9, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    /**
     * Rebuilds the timeline for the new sequence and restarts playback from its first frame. It
     * also restarts the blink phase.
     */
    public final void setSequence(int seq) {
        sequence = seq;
        restartTimer();
        buildTimeline();
        lastFrameTime = System.currentTimeMillis();
    }

    public final void restartTimer() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Past the end, returns -1 unless looping, in which case time wraps. With total 500 and 700 ms
     * elapsed, 200 falls in frame 0 because end bounds are inclusive.
     */
    private int frameAt(long currentTime) {
        long current = currentTime - startTime;
        if (current > totalDuration) {
            if (!loop) {
                return -1;
            }
            current %= totalDuration;
        }

        int i = 0;
        while (true) {
            frameIndex = i;
            if (current <= frameTimes[frameIndex][1]) {
                return frameIndex;
            }
            i = frameIndex + 1;
        }
    }

}
