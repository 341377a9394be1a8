/*
 * Sends an SMS through a WML form exchange: fetchFormFields GETs the form page and pulls four
 * values out of its markup, and submitForm POSTs the phone and message under the field names found
 * there to the path the form gives. send refuses a phone starting with "+", adjusts the phone,
 * percent-encodes the message as UTF-8, then calls the two in that order. submitForm takes the
 * values by position, so the page must list two input names, then the go href, then the postfield
 * id. The reply is run through MarkupStripper and decoded as UTF-8.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * SMS сендер, парсящий wml-форму.
 */
public final class OwapSmsSender {
    private String phone;
    private String message;

    /**
     * убирает все вхождения "amp;" (без учёта регистра).
     * @param text входная строка.
     * @return выходная строка.
     */
    private static String removeAmpEntities(String text) {
        int g = -1;
        // Each pass lowercases the whole text to find a match in any case, but cuts from the
        // original text, so other characters keep their case. "&AMP;x" becomes "&x".
        while ((g = text.toLowerCase().indexOf("amp;")) != -1) {
            text = text.substring(0, g) + text.substring(g + 4);
        }
        return text;
    }

    /**
     * Кодирует каждый байт UTF-8 строки в виде %xx.
     *
     * @param s исходная строка.
     * @return закодированная строка.
     */
    private static String encode(String s) {
        String result = "";
        try {
            byte[] buf = s.getBytes("UTF-8");
            for (int i = 0; i < buf.length; ++i) {
                // Masking with 255 turns the signed byte into 0..255, and a single hex digit gets
                // a leading zero, so 'я' (UTF-8 D1 8F) becomes "%d1%8f" and a newline becomes
                // "%0a". Every byte is escaped, ASCII letters too.
                String hex = Integer.toHexString(255 & buf[i]);
                if (hex.length() < 2) {
                    hex = "0" + hex;
                }
                result = result + "%" + hex;
            }
        } catch (Exception e) {
            // If the conversion throws, the exception message is returned in place of the encoded
            // text, and send posts that.
            result = e.getMessage();
        }
        return result;
    }

    public OwapSmsSender(String phone, String message) {
        this.phone = phone;
        this.message = message;
    }

    public final String send() throws IOException {
        if (phone.startsWith("+")) {
            throw new IOException("\"+\" exception");
        }
        // A leading 7 is cut off, so "71234567890" is sent as "1234567890"; both the phone and
        // message fields are rewritten in place before submitForm gets them.
        if (phone.startsWith("7")) {
            phone = phone.substring(1);
        }
        message = encode(message);

        Vector params = fetchFormFields();
        return submitForm(
                phone,
                message,
                params
        );
    }

    private static Vector fetchFormFields()
            throws IOException {
        HttpConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpConnection)
                    Connector.open("http://sms.owap.biz/rus2/?wml&yes");

            // ^ тут идет соединение к URI за формой.
            connection.setRequestMethod(HttpConnection.GET);

            connection.setRequestProperty("Host", "sms.owap.biz");
            connection.setRequestProperty("Accept", "text/html");
            connection.setRequestProperty("Accept-Language", "en, ru");
            connection.setRequestProperty("Accept-Charset", "utf-8");
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Proxy-Connection", "close");

            // Only status 200 goes on to parsing; any other code ends the call with an IOException
            // carrying that code.
            int response = connection.getResponseCode();
            if (response == HttpConnection.HTTP_OK) {
                in = connection.openInputStream();
            } else {
                throw new IOException(
                        "HTTP response code: " + response);
            }

            Vector lines = new Vector();

            String current = "";
            int c;
            // The body is split into lines on LF, and CR (13) is dropped. Each byte becomes one
            // char without UTF-8 decoding. A last line with no trailing LF is never added to
            // lines.
            while ((c = in.read()) != -1) {
                if (c != 13) {
                    if (c == 10) {
                        lines.addElement(current);
                        current = "";
                    } else {
                        current = current + (char) c;
                    }
                }
            }

            Vector params = new Vector();

            int g = -1;
            for (int k = 0; k < lines.size(); ++k) {
                // Every line is matched on its own, so a tag spread over two lines is not found.
                String line = "" + lines.elementAt(k);
                // Lowercasing makes the tag match case-insensitive, but it also lowercases every
                // value taken from the line, including the href path and the id.
                line = line.trim().toLowerCase();
                // At most one value is taken per line, and the checks are exclusive, so a line
                // holding an input tag is not searched for a postfield or go tag. The name starts
                // right after the opening quote, 13 characters into the match, and ends at the
                // next quote; a tag with no closing quote on the same line adds nothing.
                if ((g = line.indexOf("<input name=\"")) != -1) {
                    String rest = line.substring(g + 13, line.length());
                    int g2 = -1;
                    if ((g2 = rest.indexOf("\"")) != -1) {
                        params.addElement(rest.substring(0, g2));
                    }
                } else if (((g = line.indexOf("<postfield name=\"id\" value=\""))) != -1) {
                    String rest = line.substring(g + "<postfield name=\"id\" value=\"".length(), line.length());
                    int g2 = -1;
                    if ((g2 = rest.indexOf("\"")) != -1) {
                        params.addElement(rest.substring(0, g2));
                    }
                } else if ((g = line.indexOf("<go href=\"")) != -1) {
                    String rest = line.substring(g + "<go href=\"".length(), line.length());
                    int g2 = -1;
                    if ((g2 = rest.indexOf("\"")) != -1) {
                        params.addElement(rest.substring(0, g2));
                    }
                }
            }

            // A count other than four throws before any POST is made; for example, a page with a
            // third input line yields five values.
            if (params.size() != 4) {
                throw new IOException("params count != 4");
            }

            return params;
        } finally {
            if (in != null) {
                in.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    private static String submitForm(String phone, String message, Vector params)
            throws IOException {
        HttpConnection connection = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            // The href is relative and written with &amp; in the markup. Removing "amp;" leaves a
            // plain "&" before the path is appended to the host.
            String url = "http://sms.owap.biz" + removeAmpEntities(params.elementAt(2) + "");
            // The phone goes in unescaped, and the message goes in already percent-encoded by
            // send.
            String body = params.elementAt(0) + "=" + phone + "&" + params.elementAt(1) + "=" + message + "&id=" +
                    params.elementAt(3);

            connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
            connection.setRequestProperty("User-Agent", "Opera/9.10 (Windows NT 5.1; U; ru)");
            connection.setRequestProperty("Accept", "text/html");
            connection.setRequestProperty("Accept-Language", "en, ru");
            connection.setRequestProperty("Accept-Charset", "utf-8");
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Proxy-Connection", "close");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Content-Length is the byte count of the body in the platform default encoding, the
            // same bytes written below.
            connection.setRequestProperty("Content-Length", body.getBytes().length + "");
            connection.setRequestMethod(HttpConnection.POST);

            out = connection.openOutputStream();
            out.write(body.getBytes());

            int response = connection.getResponseCode();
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
                // Unlike the 1251 sender, this one reads the stripped reply bytes as UTF-8.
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
