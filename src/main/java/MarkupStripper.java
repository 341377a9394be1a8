/*
 * Turns a server reply into plain text: stripTags removes the markup from the raw bytes, and
 * trimLines tidies the lines of a string.
 */
import java.io.ByteArrayOutputStream;

/**
 * Убирает разметку из ответа сервера.
 */
public final class MarkupStripper {
    private byte[] bytes;

    public MarkupStripper(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * @return the bytes with every tag from '<' to '>' removed.
     */
    public final byte[] stripTags() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean inTag = false;
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == '<') {
                inTag = true;
            } else if (bytes[i] == '>' && inTag) {
                inTag = false;
            } else if (!inTag) {
                out.write(bytes[i]);
            }
        }
        return out.toByteArray();
    }

    /**
     * @return each line of s trimmed, empty lines dropped, joined by '\n'.
     */
    public static String trimLines(String s) {
        StringBuffer result = new StringBuffer();
        int start = 0;
        // Using <= reads the last piece after the final '\n'; for example, "a\n\n b " gives
        // "a\nb".
        while (start <= s.length()) {
            int end = s.indexOf('\n', start);
            if (end == -1) {
                end = s.length();
            }
            String line = s.substring(start, end).trim();
            if (line.length() > 0) {
                if (result.length() > 0) {
                    result.append('\n');
                }
                result.append(line);
            }
            start = end + 1;
        }
        return result.toString();
    }
}
