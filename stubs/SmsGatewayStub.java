/*
 * Stand-in for the three web SMS gateways (sidec, beeline, owap), which can't be reached from here.
 * One HTTP server on 127.0.0.1 that the program reaches as its HTTP proxy (http.proxyHost and
 * http.proxyPort), so each request carries the gateway's full URL. Each accepted message is printed
 * on standard output as "<gateway> to <number>: <text>"; anything else gets 404.
 *
 * main starts the server on http.proxyPort (8931 when unset), then hands its arguments to
 * MicroEmulator's window, org.microemu.app.Main.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class SmsGatewayStub implements HttpHandler {
    private final Set<String> owapIds = new HashSet<String>();
    private final Random random = new Random();

    public static void main(String[] args) throws Exception {
        String port = System.getProperty("http.proxyPort", "8931");
        start(Integer.parseInt(port));
        System.out.println("SMS gateway stand-in on 127.0.0.1:" + port);
        if (args.length > 0) {
            org.microemu.app.Main.main(args);
        }
    }

    /** Starts the server on the port (0 for any free one) and returns it. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new SmsGatewayStub());
        server.start();
        return server;
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String target = exchange.getRequestHeaders().getFirst("Host") + uri.getRawPath()
                    + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            boolean post = exchange.getRequestMethod().equals("POST");
            Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), "ISO-8859-1"));
            if (post && target.equals("wap.sidec.ru/index.php?ccode=sidec")) {
                String phone = form.get("phone");
                String text = URLDecoder.decode(form.get("sms"), "UTF-8");
                accept("sidec", phone, text);
                answer(exchange, 200, "text/html; charset=utf-8", ("<html>\n<head><title>SMS</title></head>\n<body>\n\n"
                        + "<p>Сообщение на номер <b>" + phone + "</b> принято:</p>\n\n<p>\"" + text + "\"</p>\n\n</body>\n</html>\n")
                        .getBytes("UTF-8"));
            } else if (post && target.equals("217.118.84.204/servlet/send/sms/")) {
                String phone = form.get("prf") + form.get("phone");
                String text = URLDecoder.decode(form.get("message"), "windows-1251");
                if (form.get("number_sms") == null) {
                    answer(exchange, 400, "text/plain", new byte[0]);
                    return;
                }
                accept("beeline", phone, text);
                answer(exchange, 200, "text/plain; charset=windows-1251",
                        ("Сообщение на номер " + phone + " отправлено: \"" + text + "\"").getBytes("windows-1251"));
            } else if (!post && target.equals("sms.owap.biz/rus2/?wml&yes")) {
                String id = Integer.toHexString(random.nextInt(Integer.MAX_VALUE));
                synchronized (owapIds) {
                    owapIds.add(id);
                }
                answer(exchange, 200, "text/vnd.wap.wml", ("<?xml version=\"1.0\"?>\n<wml>\n<card id=\"sms\" title=\"SMS\">\n<p>\n"
                        + "Number: <input name=\"nomer\"/>\nText: <input name=\"text\"/>\n<anchor>Send\n"
                        + "<go href=\"/rus2/?wml&amp;send\" method=\"post\">\n<postfield name=\"id\" value=\"" + id + "\"/>\n"
                        + "<postfield name=\"nomer\" value=\"$(nomer)\"/>\n<postfield name=\"text\" value=\"$(text)\"/>\n"
                        + "</go>\n</anchor>\n</p>\n</card>\n</wml>\n").getBytes("UTF-8"));
            } else if (post && target.equals("sms.owap.biz/rus2/?wml&send")) {
                boolean known;
                synchronized (owapIds) {
                    known = owapIds.remove(form.get("id"));
                }
                if (!known) {
                    answer(exchange, 403, "text/plain", "unknown id".getBytes("UTF-8"));
                    return;
                }
                String phone = form.get("nomer");
                String text = URLDecoder.decode(form.get("text"), "UTF-8");
                accept("owap", phone, text);
                answer(exchange, 200, "text/html; charset=utf-8", ("<html><body>\n<p>SMS на номер <b>+7" + phone
                        + "</b> отправлено:</p>\n<p>\"" + text + "\"</p>\n</body></html>\n").getBytes("UTF-8"));
            } else {
                answer(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
            }
        } catch (RuntimeException e) {
            answer(exchange, 400, "text/plain", ("" + e).getBytes("UTF-8"));
        }
    }

    private static void accept(String gateway, String phone, String text) {
        System.out.println(gateway + " to " + phone + ": " + text);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
