package unnamed;

/**
 * Maps a raw key code of the phone to the character the game understands.
 * Screen.keyMap holds the one in use (KeyCodeMap).
 */
public abstract class KeyMapBase {

    /**
     * Each subclass decides the character for every raw code the canvas receives.
     */
    public abstract char toChar(int keyCode);
}
