/*
 * Sends one SMS by POSTing a URL-encoded form whose message text is turned into Windows-1251 bytes
 * and percent-escaped byte by byte, then returns the server's reply decoded back from 1251. The
 * constructor only stores the phone and text, and send does all the work in one call: it splits
 * the phone into a prefix and a seven-character number, builds the body, writes it, and reads the
 * whole reply when the status is 200. The four static helpers convert between chars and 1251 bytes
 * by fixed offsets rather than through a platform charset.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * СМС сендер, форма x-www-form-urlencoded, текст в 1251
 */
public final class NokiaSmsSender {
    private String phone;
    private String message;

    /**
     * закодировать символ в 1251.
     *
     * @param c искодный символ.
     * @return закодированный символ.
     */
    private static int encodeCp1251Char(char c) {
        // Ё and ё map to 168 and 184, and the rest of the block U+0410..U+044F shifts down by 848,
        // so А (1040) becomes 192 and я (1103) becomes 255. Any other char comes back unchanged,
        // and toCp1251Bytes keeps only its low eight bits.
        if (c == '\u0401') return 168;
        if (c == '\u0451') return 184;
        if ((c >= '\u0410') && (c <= '\u044f')) return c - 848;
        return c;
    }

    /**
     * раскодировать символ 1251.
     *
     * @param b исходный байт.
     * @return расшифрованный символ.
     */
    private static char decodeCp1251Char(int b) {
        // Java bytes are signed, so 0xC0 arrives as -64 and becomes 192 here; 192..255 then shift
        // up by 848 back to А..я, mirroring encodeCp1251Char.
        if (b < 0) // unsignedByte
            b += 256;
        char c = (char) b;
        if (b == 168) return '\u0401';
        if (b == 184) return '\u0451';
        if ((b >= 192) && (b <= 255)) return (char) (b + 848);
        return c;
    }

    /**
     * получить буфер тектовой строки в 1251.
     *
     * @param str текстовая строка.
     * @return буфер.
     */
    private static byte[] toCp1251Bytes(String str) {
        byte[] buffer = new byte[str.length()];
        char[] ch = str.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            buffer[i] = (byte) encodeCp1251Char(ch[i]);
        }
        return buffer;
    }

    /**
     * перекодировать буфер из 1251.
     *
     * @param buf исходный буфер.
     * @return расшифрованая строка.
     */
    private static String decodeCp1251(byte[] buf) {
        String s = "";
        for (int i = 0; i < buf.length; i++) {
            s = s + String.valueOf(decodeCp1251Char(buf[i]));
        }
        return s;
    }

    public NokiaSmsSender(String phone, String message) {
        this.phone = phone;
        this.message = message;
    }

    public final String send() throws IOException {
        if (phone.startsWith("+"))
            throw new IOException("\"+\" exception");

        HttpConnection connection = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            // number
            String number =
                    phone
                            .substring(phone.length() - 7, phone.length());
            // The last seven characters are the number and everything before them is the prefix,
            // so "9161234567" gives prefix "916" and number "1234567". A phone shorter than seven
            // characters makes substring throw StringIndexOutOfBoundsException.
            String prefix =
                    phone.substring(0, phone.length() - 7);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(("prf=" + prefix + "&phone=" + number + "&message=").getBytes());
            // The message bytes in 1251 are each written as %xx, so '&' or '=' in the text stay text.
            byte[] text = toCp1251Bytes(message);
            for (int i = 0; i < text.length; i++) {
                // Adding 256 forces three hex digits, so dropping the first leaves exactly two:
                // byte 0x0A gives 266, then "10a", then "%0a".
                baos.write(("%" + Integer.toHexString(256 + (255 & text[i])).substring(1)).getBytes());
            }
            baos.write("&number_sms=number_sms_send&termtype=G&translit=off&x=5&y=4".getBytes());
            baos.close();
            byte[] buf = baos.toByteArray();

            connection = (HttpConnection) Connector.open(
                    "http://217.118.84.204/servlet/send/sms/",
                    Connector.READ_WRITE);

            connection.setRequestProperty(
                    "Referer",
                    "http://217.118.84.204/servlet/send/sms/");
            connection.setRequestProperty(
                    "Accept",
                    "*/*;q=0.1");
            connection.setRequestProperty(
                    "Accept-Charset",
                    "utf-8");
            connection.setRequestProperty(
                    "User-Agent",
                    "Nokia3100/1.0 (05.02) Profile");

            connection.setRequestProperty(
                    "Content-Type",
                    "application/x-www-form-urlencoded");

            connection.setRequestProperty(
                    "Content-Length",
                    "" + buf.length);
            connection.setRequestMethod(HttpConnection.POST);

            out = connection.openOutputStream(); // blocking-io
            out.write(buf);

            int response = connection.getResponseCode(); // blocking-io
            if (response == HttpConnection.HTTP_OK) {
                in = connection.openInputStream(); // blocking-io
                ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
                int c;
                while ((c = in.read()) != -1) {
                    baos1.write(c);
                }
                baos1.close();
                // The reply is read to end of stream and decoded as 1251, even though the request
                // advertises UTF-8 in Accept-Charset.
                return decodeCp1251(baos1.toByteArray());
            } else {
                throw new IOException(
                        "HTTP response code: " + response);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }
}
