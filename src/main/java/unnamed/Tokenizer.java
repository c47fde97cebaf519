package unnamed;

/**
 * Splits a string at one delimiter character, for the saved progress (';') and the lang.dat lines ('\n').
 * Empty tokens are kept, so "a;;b" gives three tokens and blank lines keep their line number.
 * A trailing delimiter adds no empty last token, and "" gives none.
 */
public final class Tokenizer {

    /** The number of tokens in the string. */
    public final int count;

    private final String text;
    private final char delimiter;
    private int position;
    private int returned;

    public Tokenizer(String text, char delimiter) {
        this.text = text;
        this.delimiter = delimiter;

        int length = text.length();
        int tokens = 0;
        if (length > 0) {
            tokens = 1;
            for (int i = 0; i < length; i++) {
                if (text.charAt(i) == delimiter) {
                    tokens++;
                }
            }
            if (text.charAt(length - 1) == delimiter) {
                tokens--;
            }
        }
        count = tokens;
    }

    /** Returns the next token, or null after the last one. */
    public String nextToken() {
        if (returned >= count) {
            return null;
        }
        int end = text.indexOf(delimiter, position);
        if (end < 0) {
            end = text.length();
        }
        String token = text.substring(position, end);
        position = end + 1;
        returned++;
        return token;
    }
}
