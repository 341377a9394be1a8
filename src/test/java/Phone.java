import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts CMC headless in this JVM, with RMS in files under user.home, and works its screens as a
 * user would: commands pressed by their labels, rows chosen, fields typed.
 */
final class Phone {
    /**
     * RMS records and the emulated file system both live under this folder, which startClean
     * deletes.
     */
    static final File HOME = new File(System.getProperty("user.home"), ".microemulator");

    static CMC midlet;

    /** What the program and the stand-ins print on standard output since the first start. */
    static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

    static {
        final PrintStream console = System.out;
        try {
            // Every byte goes both to the console and to OUT, as UTF-8, so Cyrillic output can be
            // matched. The lock is needed because the program prints from its own threads.
            System.setOut(new PrintStream(new OutputStream() {
                public void write(int b) {
                    console.write(b);
                    synchronized (OUT) {
                        OUT.write(b);
                    }
                }
            }, true, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until standard output holds that line. */
    static void waitForOutput(String line) {
        long end = System.currentTimeMillis() + 10000;
        // The line separator makes the text count only at the end of a printed line, so a longer
        // line starting with the same text is not enough.
        while (!printed().contains(line + System.lineSeparator())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not printed: " + line);
            }
            sleep(20);
        }
    }

    static String printed() {
        synchronized (OUT) {
            try {
                return OUT.toString("UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts with every store and file emptied. */
    static CMC startClean() {
        // The old MIDlet is stopped first, so its timer tasks and final save do not write into the
        // emptied stores.
        if (midlet != null) {
            midlet.exit();
        }
        delete(HOME);
        return start();
    }

    /** Starts the MIDlet again over what the stores hold now. */
    static CMC start() {
        // With the system class loader, the MIDlet is loaded by the same loader as the tests, so
        // the cast to CMC and direct field reads work.
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "file", "--quiet",
                "--impl", "org.microemu.cldc.file.FileSystem", "CMC"});
        midlet = (CMC) MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Waits until the screen shown has that title, and returns it. */
    static Displayable waitFor(String title) {
        long end = System.currentTimeMillis() + 10000;
        while (current() == null || !title.equals(current().getTitle())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("expected " + title + ", shown: " + (current() == null ? null : current().getTitle()));
            }
            sleep(20);
        }
        return current();
    }

    /** Presses the command with that label on the screen shown, the select key's own among them. */
    static void press(String label) {
        Displayable d = current();
        // Commands and the listener are read by reflection through methods declared on
        // Displayable.
        Vector<Object> commands = new Vector<Object>((Vector<?>) call(d, "getCommands"));
        if (d instanceof List) {
            // The select command of a List is not among its commands, so it is read from the
            // field. It can be null, hence the check below.
            commands.add(selectCommand((List) d));
        }
        for (Object c : commands) {
            // The first command with a matching label is the one pressed.
            if (c != null && ((Command) c).getLabel().equals(label)) {
                ((CommandListener) call(d, "getCommandListener")).commandAction((Command) c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    private static Command selectCommand(List list) {
        try {
            Field f = List.class.getDeclaredField("selCommand");
            f.setAccessible(true);
            return (Command) f.get(list);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Chooses a row of the menu, as the select key does. */
    static void choose(String row) {
        List list = (List) waitFor("CMC");
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(row)) {
                // CMC looks only at the selected index, so List.SELECT_COMMAND stands in for the
                // select key.
                list.setSelectedIndex(i, true);
                ((CommandListener) call(list, "getCommandListener")).commandAction(List.SELECT_COMMAND, list);
                return;
            }
        }
        throw new AssertionError("no row " + row);
    }

    /** Moves the selection of the list shown to that row. */
    static void select(int row) {
        ((List) current()).setSelectedIndex(row, true);
    }

    /** Types into the text box shown, or into its text field with that label prefix. */
    static void type(String label, String text) {
        if (current() instanceof TextBox) {
            ((TextBox) current()).setString(text);
        } else {
            textField(label).setString(text);
        }
    }

    /** Text of the field with that label prefix on the form shown. */
    static String field(String label) {
        return textField(label).getString();
    }

    private static TextField textField(String label) {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            // Labels match by prefix, and the first match wins. "" matches the first text field.
            if (form.get(i) instanceof TextField && form.get(i).getLabel().startsWith(label)) {
                return (TextField) form.get(i);
            }
        }
        throw new AssertionError("no field " + label);
    }

    /** Fills Настройки and saves: the check boxes are server messages, close, sound, vibration. */
    static void saveSettings(String password, int profile, String signature, String delay, boolean... boxes) {
        // Form item 1 is the profile group, and items from 4 on are single check boxes in the
        // order of boxes. Boxes not given keep their current state.
        choose("Настройки");
        Form form = (Form) waitFor("Настройки");
        type("Пароль", password);
        ((ChoiceGroup) form.get(1)).setSelectedIndex(profile, true);
        type("Подпись", signature);
        type("Время", delay);
        for (int i = 0; i < boxes.length; i++) {
            ((ChoiceGroup) form.get(4 + i)).setSelectedIndex(0, boxes[i]);
        }
        press("Сохранить");
        waitFor("CMC");
    }

    /** Writes a new message in the composer and presses the command. */
    static void compose(String phone, String text, String command) {
        choose("Новое сообщение");
        waitFor("Новое сообщение");
        type("Номер", phone);
        type("Сообщение", text);
        press(command);
    }

    static String[] rows(Displayable d) {
        List list = (List) d;
        String[] rows = new String[list.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = list.getString(i);
        }
        return rows;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object call(Object o, String name) {
        try {
            Method m = Displayable.class.getDeclaredMethod(name);
            m.setAccessible(true);
            return m.invoke(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        // Children are deleted before their folder, because a folder can only be deleted once it
        // is empty. A missing folder lists as null and is skipped.
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }
}
