/*
 * Sends through each of the four profiles from the composer and checks the result form, the sent
 * list and the printed line. Gateway requests reach one local HTTP server because it is set as the
 * JVM's HTTP proxy.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Sending by each profile through the composer, to the stand-ins for the phone's SMS and the gateways. */
public class SendingTest {
    private static String gatewayPort;

    @BeforeClass
    public static void startGateways() throws Exception {
        // Port 0 takes any free port, and that number then becomes the proxy port.
        gatewayPort = "" + SmsGatewayStub.start(0).getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", gatewayPort);
    }

    @After
    public void reachGatewaysAgain() {
        // Restores the proxy after the unreachable-gateway test pointed it at a dead port.
        System.setProperty("http.proxyPort", gatewayPort);
    }

    /** Sends "Привет" to 9161234567 with the profile, and returns the text of the form that follows. */
    private static String send(int profile, String title) {
        Phone.startClean();
        // The first check box turns on server messages, so markSent shows the answer; the sent
        // text gets the signature " -- Вася" appended.
        Phone.saveSettings("", profile, " -- Вася", "0", true);
        Phone.compose("9161234567", "Привет", "Отправить");
        Form info = (Form) Phone.waitFor(title);
        String text = ((StringItem) info.get(0)).getText();
        Phone.press("Закрыть");
        return text;
    }

    private static void assertSent(int profile, String printed) {
        String answer = send(profile, "Отправлено");
        assertArrayEquals(new String[] {"Привет"}, Phone.rows(Phone.waitFor("Отправленные")));
        Phone.waitForOutput(printed + " to 9161234567: Привет -- Вася");
        // Profile 0 sends through the phone with no server answer, so only the gateway answers are
        // checked for number, text and the absence of '<' left by markup.
        if (profile > 0) {
            assertTrue(answer, answer.contains("9161234567") && answer.contains("Привет -- Вася") && answer.indexOf('<') < 0);
        }
    }

    @Test
    public void operatorSmsGoesThroughThePhone() {
        assertSent(0, "SMS");
    }

    @Test
    public void sidecGatewayAcceptsTheMessage() {
        assertSent(1, "sidec");
    }

    @Test
    public void beelineGatewayAcceptsTheMessage() {
        assertSent(2, "beeline");
        Phone.press("Назад");
        // The characters +, & and % must arrive unchanged through the beeline form encoding.
        Phone.compose("9161234567", "1+1=2 & 50%", "Отправить");
        Phone.waitForOutput("beeline to 9161234567: 1+1=2 & 50% -- Вася");
    }

    @Test
    public void owapGatewayAcceptsTheMessage() {
        assertSent(3, "owap");
    }

    @Test
    public void unreachableGatewayLeavesTheMessageInTheOutbox() throws Exception {
        // Binding to a free port and closing it leaves a port with nothing listening, so the send
        // fails, markError runs, and the message stays in the outbox.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", "" + closed.getLocalPort());
        send(1, "Ошибка");
        assertArrayEquals(new String[] {"Привет"}, Phone.rows(Phone.waitFor("Исходящие")));
    }
}
