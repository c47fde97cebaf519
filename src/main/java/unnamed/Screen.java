/*
 * Holds global display defaults of 176 by 208 and routes key codes through the replaceable static
 * keyMap.
 */
package unnamed;

public final class Screen {
  public static KeyMapBase keyMap = new KeyCodeMap();
  public static int screenWidth = 176;
  public static int screenHeight = 208;

  public static char toChar(int keyCode) {
    return keyMap.toChar(keyCode);
  }
}
