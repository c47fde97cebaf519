/*
 * Wraps an LCDUI Image that is either created blank through ResourceLoader at a given size or
 * loaded from a resource path. The private constructor leaves the two factory methods as the only
 * way to build one, and getGraphics draws into the wrapped image.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageWrapper {
  public Image image;
  public static ImageWrapper createImage(int width, int height) {
    return new ImageWrapper(ResourceLoader.instance().createImage(width, height));
  }
  public static ImageWrapper loadImage(String path) throws IOException {
    return new ImageWrapper(Image.createImage(path));
  }
  private ImageWrapper(Image img) {
    image = img;
  }
  public final Graphics getGraphics() {
    return image.getGraphics();
  }
}
