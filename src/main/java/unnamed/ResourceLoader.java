package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads the game's resources from the jar root: images, raw bytes (fonts, level and text data) and the mutable
 * off-screen image. Every name gets a leading '/'. Missing resources are logged, never thrown.
 */
public final class ResourceLoader {

    private static ResourceLoader instance;

    private ResourceLoader() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized ResourceLoader instance() {
        if (instance == null) {
            instance = new ResourceLoader();
        }
        return instance;
    }

    /** Loads an image; a missing or unreadable one gives a 1x1 mutable image instead, never null. */
    public static ImageWrapper load(String name) {
        try {
            // The leading slash resolves the name from the jar root rather than from this class's
            // package.
            return ImageWrapper.loadImage("/" + name);
        } catch (IOException e) {
            System.out.println("missing image /" + name);
            // The 1x1 placeholder lets callers draw without a null check.
            return ImageWrapper.createImage(1, 1);
        }
    }

    /** Reads a whole resource; null (and a log line) when it is missing or unreadable. */
    public byte[] readBytes(String name) {
        InputStream in = ResourceLoader.class.getResourceAsStream("/" + name);
        if (in == null) {
            System.out.println("missing resource /" + name);
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // Reads until -1, since a resource may arrive in several chunks.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            System.out.println("cannot read /" + name + ": " + e);
            return null;
        } finally {
            // Closing happens on both the success and the error path. A failing close is ignored
            // because the result is already decided.
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    /** A new mutable image (used for the screen buffer). */
    public Image createImage(int width, int height) {
        return Image.createImage(width, height);
    }
}
