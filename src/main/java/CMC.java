/*
 * Runs the whole program as the MIDlet. On the first startApp it reads settings and six lists from
 * RMS stores, builds the main menu, re-arms a timer task for each postponed message, and shows
 * either the password form or the menu. Screens it creates call back into its public methods to
 * change settings and move messages between drafts, outbox, sent and postponed. showMenu writes
 * everything back through saveAll, as does destroyApp. A single Timer runs both the postponed
 * sends and the auto close after a send.
 */
import java.io.OutputStream;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: holds settings and message lists, stores them in RMS and is the controller of every
 * screen.
 */
public final class CMC extends MIDlet implements CommandListener {
    /** Numbers used, newest first, at most 10. */
    public Vector history = new Vector();
    /** 0 оператор, 1 sidec, 2 beeline, 3 owapbiz. */
    public byte mode;
    public String password = "";
    public String signature = "";
    /**
     * Delay before auto close exits after a send; an empty delay field in applySettings gives 0.
     */
    public int timeoutSeconds;
    public boolean waitResponse;
    public boolean autoClose;
    public boolean soundEnabled;
    public boolean vibrateEnabled;

    private Vector templates = new Vector();
    private Vector drafts = new Vector();
    private Vector outbox = new Vector();
    private Vector sent = new Vector();
    /**
     * Each element also has a pending timer task, which removes it when it fires.
     */
    private Vector postponed = new Vector();

    /**
     * Makes the loading in startApp run only once, even if the platform calls startApp again after
     * pauseApp.
     */
    private boolean loaded;
    /**
     * True from start until checkPassword succeeds, while a non-empty password is set; show()
     * ignores every screen meanwhile.
     */
    private boolean locked;
    private PasswordForm passwordForm;
    private List menu;
    /**
     * Cancelled in destroyApp, after which java.util.Timer refuses new tasks with
     * IllegalStateException.
     */
    private Timer timer = new Timer();

    public final Display getDisplay() {
        return Display.getDisplay(this);
    }

    protected final void startApp() {
        if (loaded) {
            return;
        }
        loaded = true;
        String[] s = new RecordStoreHelper("settings").loadStrings();
        // Settings are used only when exactly the eight strings written by saveAll are present;
        // otherwise the defaults stay: empty password, mode 0, delay 0, all flags false.
        if (s != null && s.length == 8) {
            password = s[0];
            mode = Byte.parseByte(s[1]);
            // saveAll stores booleans as "true" or "false" by string concatenation, so
            // equals("true") reads them back.
            waitResponse = s[2].equals("true");
            signature = s[3];
            timeoutSeconds = Integer.parseInt(s[4]);
            autoClose = s[5].equals("true");
            soundEnabled = s[6].equals("true");
            vibrateEnabled = s[7].equals("true");
        }
        // history and templates hold plain strings, while the other four stores are parsed into
        // QueuedMessage objects.
        history = load("history", false);
        templates = load("templates", false);
        drafts = load("drafts", true);
        outbox = load("outbox", true);
        sent = load("sent", true);
        postponed = load("postponed", true);

        menu = new List("CMC", Choice.IMPLICIT, new String[] {"Новое сообщение", "Шаблоны", "Черновики",
                "Исходящие", "Отправленные", "Отложенные", "Экспорт", "Настройки", "Выход"}, null);
        menu.setCommandListener(this);

        locked = !password.equals("");
        // A timestamp already in the past makes Timer run the task at once, so messages that fell
        // due while the program was closed go out right after start.
        for (int i = 0; i < postponed.size(); i++) {
            schedule((QueuedMessage) postponed.elementAt(i));
        }
        if (locked) {
            passwordForm = new PasswordForm(this);
            getDisplay().setCurrent(passwordForm);
        } else {
            showMenu();
        }
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        // Pending postponed tasks are dropped here, but their messages stay in postponed and are
        // saved, so the next start schedules them again.
        timer.cancel();
        saveAll();
    }

    public final void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    public final void checkPassword(String s) {
        if (s.equals(password)) {
            locked = false;
            showMenu();
        } else {
            // An error Alert is shown first; once it is dismissed, the password form returns for
            // another try.
            getDisplay().setCurrent(new Alert("Пароль", "Неверный пароль", null, AlertType.ERROR), passwordForm);
        }
    }

    public final void showMenu() {
        // Screens only add to or remove from the in-memory lists, so returning to the menu is the
        // point at which their changes reach RMS.
        saveAll();
        show(menu);
    }

    public final void commandAction(Command c, Displayable d) {
        // Neither c nor d is read; the action comes from the menu's selected index, which follows
        // the order of the strings built in startApp.
        switch (menu.getSelectedIndex()) {
            case 0:
                show(new MessageComposer(this, "", "", false));
                break;
            case 1:
                show(new TemplateListScreen(this, templates));
                break;
            case 2:
                showList("Черновики", drafts, true);
                break;
            case 3:
                showList("Исходящие", outbox, true);
                break;
            case 4:
                showList("Отправленные", sent, false);
                break;
            case 5:
                // With no postponed messages nothing is shown and the menu stays, the same as
                // showList does for an empty list.
                if (postponed.size() > 0) {
                    show(new PostponedListScreen(this, postponed));
                }
                break;
            case 6:
                show(new FolderBrowser(getDisplay(), this).getList());
                break;
            case 7:
                show(new SettingsForm(this));
                break;
            case 8:
                exit();
                break;
        }
    }

    public final void applySettings(String password, byte mode, boolean waitResponse, String signature,
            String delay, boolean autoClose, boolean sound, boolean vibration) {
        this.password = password;
        this.mode = mode;
        this.waitResponse = waitResponse;
        this.signature = signature;
        // For example, "42" gives 42 seconds and "" gives 0.
        this.timeoutSeconds = delay.equals("") ? 0 : Integer.parseInt(delay);
        this.autoClose = autoClose;
        this.soundEnabled = sound;
        this.vibrateEnabled = vibration;
        showMenu();
    }

    public final void addDraft(QueuedMessage m) {
        drafts.addElement(m);
    }

    public final void addOutgoing(QueuedMessage m) {
        outbox.addElement(m);
    }

    /**
     * Moves m from outbox to sent; if m is not in outbox, removeElement just returns false and m
     * is still added to sent.
     */
    public final void markSent(QueuedMessage m, String result) {
        outbox.removeElement(m);
        sent.addElement(m);
        signal(AlertType.INFO);
        if (waitResponse) {
            show(new InfoForm(new MessageListScreen(this, "Отправленные", sent, false), "Отправлено", result));
        }
        // For example, a delay of 42 exits after 42000 ms, and 0 exits as soon as the timer thread
        // runs the task.
        if (autoClose) {
            timer.schedule(new TimerTask() {
                public void run() {
                    exit();
                }
            }, timeoutSeconds * 1000L);
        }
    }

    /**
     * The message is left in outbox, and the form leads back to the outbox list.
     */
    public final void markError(QueuedMessage m, String error) {
        signal(AlertType.ERROR);
        show(new InfoForm(new MessageListScreen(this, "Исходящие", outbox, true), "Ошибка", error));
    }

    public final void scheduleMessage(String phone, String text, int minutes) {
        // Multiplying by a long avoids int overflow; for example, 5 minutes gives now + 300000 ms.
        QueuedMessage m = new QueuedMessage(System.currentTimeMillis() + minutes * 60000L, phone, text);
        postponed.addElement(m);
        schedule(m);
        showMenu();
    }

    public final void exportWml(String path) {
        StringBuffer wml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\" \"http://www.wapforum.org/DTD/wml_1.1.xml\">\n"
                + "<wml>\n<card id=\"sent\" title=\"Отправленные\">\n");
        for (int i = 0; i < sent.size(); i++) {
            QueuedMessage m = (QueuedMessage) sent.elementAt(i);
            wml.append("<p>").append(escape(m.getPhone())).append("<br/>").append(escape(m.getText())).append("</p>\n");
        }
        wml.append("</card>\n</wml>\n");
        FileConnection file = null;
        OutputStream out = null;
        try {
            try {
                file = (FileConnection) Connector.open("file:///" + path + "sms.wml");
                // An existing file is cut to zero length so that older, longer content cannot
                // remain after the new text.
                if (file.exists()) {
                    file.truncate(0);
                } else {
                    file.create();
                }
                out = file.openOutputStream();
                // UTF-8 matches the encoding declared in the XML header.
                out.write(wml.toString().getBytes("UTF-8"));
            } finally {
                if (out != null) {
                    out.close();
                }
                if (file != null) {
                    file.close();
                }
            }
            // The menu is shown only on success. Any exception shows an Alert without a next
            // screen, so MIDP returns to the screen that was current; "" + keeps a null message
            // printable.
            showMenu();
        } catch (Exception e) {
            getDisplay().setCurrent(new Alert("Экспорт", "" + e.getMessage(), null, AlertType.ERROR));
        }
    }

    private void showList(String caption, Vector messages, boolean deleteOnUse) {
        if (messages.size() > 0) {
            show(new MessageListScreen(this, caption, messages, deleteOnUse));
        }
    }

    /** While the password is not given, nothing but PasswordForm is shown. */
    private void show(Displayable d) {
        if (!locked) {
            getDisplay().setCurrent(d);
        }
    }

    private void signal(AlertType type) {
        if (soundEnabled) {
            type.playSound(getDisplay());
        }
        if (vibrateEnabled) {
            getDisplay().vibrate(500);
        }
    }

    /**
     * Vector.removeElement returns false once m has left postponed, so a message taken out before
     * its time is not composed.
     */
    private void schedule(final QueuedMessage m) {
        timer.schedule(new TimerTask() {
            public void run() {
                if (postponed.removeElement(m)) {
                    new MessageComposer(CMC.this, m.getPhone(), m.getText(), true);
                }
            }
        }, new Date(m.getTimestamp()));
    }

    /**
     * Replaces the four characters that are special in XML text and attributes; for example, "Чай
     * & <сахар>" becomes "Чай &amp; &lt;сахар&gt;". Any other character is copied unchanged.
     */
    private static String escape(String s) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '&') {
                b.append("&amp;");
            } else if (c == '<') {
                b.append("&lt;");
            } else if (c == '>') {
                b.append("&gt;");
            } else if (c == '"') {
                b.append("&quot;");
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

    private void saveAll() {
        // The order of these eight strings is the index order that startApp reads.
        new RecordStoreHelper("settings").saveStrings(new String[] {password, "" + mode, "" + waitResponse, signature,
                "" + timeoutSeconds, "" + autoClose, "" + soundEnabled, "" + vibrateEnabled});
        save("history", history);
        save("templates", templates);
        save("drafts", drafts);
        save("outbox", outbox);
        save("sent", sent);
        save("postponed", postponed);
    }

    private static Vector load(String store, boolean messages) {
        Vector v = new Vector();
        String[] records = new RecordStoreHelper(store).loadStrings();
        // A null array from the store gives an empty Vector.
        for (int i = 0; records != null && i < records.length; i++) {
            v.addElement(messages ? new QueuedMessage(records[i]) : records[i]);
        }
        return v;
    }

    private static void save(String store, Vector v) {
        String[] records;
        // The copy is made under the Vector's own lock, the lock its methods use, so a timer task
        // removing a postponed message cannot change the size in the middle of the copy.
        synchronized (v) {
            records = new String[v.size()];
            for (int i = 0; i < records.length; i++) {
                Object o = v.elementAt(i);
                records[i] = o instanceof QueuedMessage ? ((QueuedMessage) o).toRecord() : (String) o;
            }
        }
        new RecordStoreHelper(store).saveStrings(records);
    }
}
