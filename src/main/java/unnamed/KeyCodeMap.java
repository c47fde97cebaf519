/*
 * Translates eight specific negative key codes into the small values 0 to 6 and 9; every other
 * code yields 8.
 */
package unnamed;

public final class KeyCodeMap extends KeyMapBase {
  public final char toChar(int keyCode) {
    switch(keyCode) {
      case -6: return 0;
      case -7: return 1;
      case -5: return 2;
      case -3: return 3;
      case -4: return 4;
      case -1: return 5;
      case -2: return 6;
      case -8: return 9;
      default: return 8;
    }
  }
}
