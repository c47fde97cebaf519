package unnamed;

/**
 * The key queue between the UI thread and the game thread. The screens hand it raw key codes on every press and
 * release; it turns them into game characters (digits, '#' and '*' as themselves, everything else through
 * Screen.toChar) and queues them with their event type. The game loops read it with
 * {@code while (hasPending) { char c = next(); ... eventType ... }}.
 */
public final class CharMap {

    public static final int PRESSED = 0;
    public static final int RELEASED = 1;

    private static final int CAPACITY = 64;

    /** True exactly when the queue holds an event. */
    public volatile boolean hasPending;

    /** PRESSED or RELEASED: the type of the character last returned by next(). */
    public int eventType;

    private final char[] chars = new char[CAPACITY];
    private final int[] types = new int[CAPACITY];
    private int head;
    private int size;

    /**
     * @param letterTable the multi-tap letters of the keys 0..9, '#' and '*', separated by '^'. Nothing in the
     *                    game types letters, so the table is accepted but not kept.
     */
    public CharMap(String letterTable) {
    }

    public void keyPressed(int keyCode) {
        enqueue(toChar(keyCode), PRESSED);
    }

    public void keyReleased(int keyCode) {
        enqueue(toChar(keyCode), RELEASED);
    }

    /** Takes the oldest event off the queue and sets eventType to its type; 8 (no key) when the queue is empty. */
    public synchronized char next() {
        if (size == 0) {
            hasPending = false;
            return 8;
        }
        char c = chars[head];
        eventType = types[head];
        head = (head + 1) % CAPACITY;
        size--;
        hasPending = size > 0;
        return c;
    }

    /** Forgets every queued event. */
    public synchronized void clear() {
        head = 0;
        size = 0;
        hasPending = false;
    }

    /** When the queue is full, new events are dropped. */
    private synchronized void enqueue(char c, int type) {
        if (size < CAPACITY) {
            int tail = (head + size) % CAPACITY;
            chars[tail] = c;
            types[tail] = type;
            size++;
        }
        hasPending = size > 0;
    }

    static char toChar(int keyCode) {
        if (keyCode >= '0' && keyCode <= '9' || keyCode == '#' || keyCode == '*') {
            return (char) keyCode;
        }
        return Screen.toChar(keyCode);
    }
}
