/*
 * Sends an SMS in one send call by POSTing the phone and the percent-encoded message as a
 * URL-encoded form to a fixed gateway URL. It returns the reply after MarkupStripper has processed
 * it and it has been decoded as UTF-8. The constructor only stores the two strings, and any status
 * other than 200 ends in an IOException carrying the code.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * SMS сендер, запрос в формате x-www-form-urlencoded.
 */
public final class SidecSmsSender {
    private String phone;
    private String message;

    /**
     * Кодирует каждый байт UTF-8 строки в виде %xx.
     *
     * @param s входная строка.
     * @return закодированная строка или текст ошибки.
     */
    private static String encode(String s) {
        String result = "";
        try {
            byte[] buf = s.getBytes("UTF-8");
            for (int i = 0; i < buf.length; ++i) {
                // Masking with 255 maps the signed byte to 0..255, and short results get a leading
                // zero, so "Да" (UTF-8 D0 94 D0 B0) becomes "%d0%94%d0%b0".
                String hex = Integer.toHexString(255 & buf[i]);
                if (hex.length() < 2) {
                    hex = "0" + hex;
                }
                result = result + "%"
                        + hex;
            }
        } catch (Exception e) {
            // On failure the exception message replaces the encoded text and is sent as the sms
            // field.
            result = e.getMessage();
        }
        return result;
    }

    public SidecSmsSender(String phone, String message) {
        this.phone = phone;
        this.message = message;
    }

    public final String send() throws IOException {
        // The phone goes into the body unescaped, where a "+" would read as a space under form
        // encoding; such a phone is refused before any connection opens.
        if (phone.startsWith("+")) {
            throw new IOException("\"+\" exception");
        }

        HttpConnection connection = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(
                    ("phone=" + phone).getBytes());
            baos.write(
                    ("&sms=" + encode(message)).getBytes());
            baos.close();
            byte[] body = baos.toByteArray();

            connection = (HttpConnection) Connector.open(
                    "http://wap.sidec.ru/index.php?ccode=sidec",
                    Connector.READ_WRITE);

            connection.setRequestProperty(
                    "Accept",
                    "*/*");
            connection.setRequestProperty(
                    "Accept-Language",
                    "en, ru");
            connection.setRequestProperty(
                    "Accept-Charset",
                    "utf-8");

            connection.setRequestProperty(
                    "Content-Type",
                    "application/x-www-form-urlencoded");
            // Content-Length is the length of the exact byte array written below.
            connection.setRequestProperty(
                    "Content-Length",
                    "" + body.length);
            connection.setRequestMethod(HttpConnection.POST);

            out = connection.openOutputStream();
            out.write(body);

            int response = connection.getResponseCode();
            // The reply is read byte by byte to end of stream before any stripping or decoding.
            if (response == HttpConnection.HTTP_OK) {
                in = connection.openInputStream();
                ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
                int c;
                while ((c = in.read()) != -1) {
                    baos1.write(c);
                }
                baos1.close();

                byte[] reply = baos1.toByteArray();
                MarkupStripper stripper =
                        new MarkupStripper(reply);
                reply = stripper.stripTags();
                String s = new String(reply, "UTF-8");
                return MarkupStripper.trimLines(s);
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
