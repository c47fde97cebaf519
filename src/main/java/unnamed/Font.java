package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's text font. It draws with the phone's own font (javax.microedition.lcdui.Font) in one colour.
 * A .nfont file is a small plain-text file whose first line is that colour as RRGGBB hex (e.g. FFCC33).
 * Text can be placed by anchor on a point, or word-wrapped and centred in a box, and faded out with alpha.
 * Drawing leaves the clip and the translation of the Graphics as they were.
 */
public final class Font {

    private static final int DEFAULT_COLOUR = 0xFFCC33;
    private static final int LINE_GAP = 1;

    /** Width of the digit '0'; the digits are taken to be equally wide. */
    public int digitWidth;

    /** 1 (or less) draws opaque text; from 2 up the text fades, to nothing at about 23. */
    public byte alpha = 1;

    private final javax.microedition.lcdui.Font face;
    private final int colour;
    private int height;

    private Font(int colour) {
        this.colour = colour;
        face = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL,
                javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_SMALL);
        digitWidth = face.charWidth('0');
        height = face.getHeight();
    }

    /** Builds a font from the bytes of a .nfont file. Never throws: null or bad content gives the defaults. */
    public static Font load(byte[] data) {
        int colour = DEFAULT_COLOUR;
        try {
            if (data != null) {
                colour = parseColour(data);
            }
        } catch (Throwable t) {
            colour = DEFAULT_COLOUR;
        }
        return new Font(colour);
    }

    /** Line 1 of the file: RRGGBB, optionally after a '#'. */
    private static int parseColour(byte[] data) {
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < data.length && data[i] != '\n' && data[i] != '\r'; i++) {
            line.append((char) (data[i] & 0xFF));
        }
        String text = line.toString().trim();
        if (text.startsWith("#")) {
            text = text.substring(1).trim();
        }
        if (text.length() == 0) {
            return DEFAULT_COLOUR;
        }
        return Integer.parseInt(text, 16) & 0xFFFFFF;
    }

    public int stringWidth(char[] chars) {
        return face.charsWidth(chars, 0, chars.length);
    }

    /** Draws one line of text at (x, y) placed by the Graphics anchor bits (0 means TOP|LEFT). */
    public void drawText(Graphics g, String text, int x, int y, int anchor) {
        if (text == null) {
            return;
        }
        int width = face.stringWidth(text);
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= height >> 1;
        } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            y -= height;
        }
        drawLine(g, text, x, y, width);
    }

    /**
     * Draws text in the box (x, y, w, h): split at '\n', word-wrapped at spaces to w, each line and the whole
     * block placed by the anchor bits (3 = centred both ways). A block taller than the box starts at y.
     */
    public void drawText(Graphics g, String text, int x, int y, int w, int h, int anchor) {
        if (text == null) {
            return;
        }
        Vector lines = wrap(text, w);
        int pitch = height + LINE_GAP;
        int blockHeight = lines.size() * pitch - LINE_GAP;

        int top = y;
        if (blockHeight <= h) {
            if ((anchor & Graphics.VCENTER) != 0) {
                top = y + ((h - blockHeight) >> 1);
            } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
                top = y + h - blockHeight;
            }
        }

        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            int width = face.stringWidth(line);
            int left = x;
            if ((anchor & Graphics.HCENTER) != 0) {
                left = x + ((w - width) >> 1);
            } else if ((anchor & Graphics.RIGHT) != 0) {
                left = x + w - width;
            }
            drawLine(g, line, left, top + i * pitch, width);
        }
    }

    /** Splits at '\n' (dropping a trailing '\r') and wraps each paragraph greedily at spaces. */
    private Vector wrap(String text, int width) {
        Vector lines = new Vector();
        Tokenizer paragraphs = new Tokenizer(text, '\n');
        for (int p = 0; p < paragraphs.count; p++) {
            String paragraph = paragraphs.nextToken();
            if (paragraph.endsWith("\r")) {
                paragraph = paragraph.substring(0, paragraph.length() - 1);
            }
            Tokenizer words = new Tokenizer(paragraph, ' ');
            String line = "";
            for (int i = 0; i < words.count; i++) {
                String word = words.nextToken();
                if (line.length() == 0) {
                    line = word;
                    continue;
                }
                String longer = line + " " + word;
                if (face.stringWidth(longer) <= width) {
                    line = longer;
                } else {
                    lines.addElement(line);
                    line = word;
                }
            }
            lines.addElement(line);
        }
        return lines;
    }

    /** Draws one line with its top-left corner at (x, y), opaque or faded by alpha. */
    private void drawLine(Graphics g, String text, int x, int y, int width) {
        if (alpha <= 1) {
            int oldColour = g.getColor();
            javax.microedition.lcdui.Font oldFace = g.getFont();
            g.setColor(colour);
            g.setFont(face);
            g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
            g.setFont(oldFace);
            g.setColor(oldColour);
            return;
        }

        int opacity = 255 - 11 * alpha;
        if (opacity <= 0 || width <= 0 || height <= 0) {
            return;
        }
        // white text on black: the brightness of each pixel is the text's coverage there
        Image mask = Image.createImage(width, height);
        Graphics mg = mask.getGraphics();
        mg.setColor(0);
        mg.fillRect(0, 0, width, height);
        mg.setColor(0xFFFFFF);
        mg.setFont(face);
        mg.drawString(text, 0, 0, Graphics.TOP | Graphics.LEFT);
        int[] argb = new int[width * height];
        mask.getRGB(argb, 0, width, 0, 0, width, height);
        for (int i = 0; i < argb.length; i++) {
            int coverage = (argb[i] >> 8) & 0xFF;
            argb[i] = ((coverage * opacity / 255) << 24) | colour;
        }
        g.drawImage(Image.createRGBImage(argb, width, height, true), x, y, Graphics.TOP | Graphics.LEFT);
    }
}
