/*
 * Works each job of the program end to end through Phone: each test starts from empty stores,
 * moves between screens by title and command label, then checks list rows, field text, printed
 * output, or what the RMS stores hold.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/** Each job of the program, started headless and worked through its screens. */
public class JobsTest {
    /**
     * Reads a store directly, so the asserts see what saveAll actually wrote.
     */
    private static String[] stored(String store) {
        return new RecordStoreHelper(store).loadStrings();
    }

    @Test
    public void passwordLocksTheStart() {
        Phone.startClean();
        Phone.waitFor("CMC");
        // saveSettings ends on the menu, whose saveAll puts the password on disk before the
        // program exits.
        Phone.saveSettings("тайна", 0, "", "0");
        Phone.choose("Выход");
        // A non-empty stored password makes startApp show the form titled Безопасность instead of
        // the menu.
        Phone.start();
        Phone.waitFor("Безопасность");
        Phone.type("Пароль", "не та");
        Phone.press("OK");
        assertTrue(Phone.waitFor("Пароль") instanceof Alert);
        Phone.press(Alert.DISMISS_COMMAND.getLabel());
        Phone.waitFor("Безопасность");
        Phone.type("Пароль", "тайна");
        Phone.press("OK");
        Phone.waitFor("CMC");
    }

    @Test
    public void templatesAreEditedStoredAndUsed() {
        Phone.startClean();
        Phone.choose("Шаблоны");
        Phone.waitFor("Шаблоны");
        for (String text : new String[] {"Первый", "Второй", "Третий"}) {
            Phone.press("Новый");
            Phone.waitFor("Новый");
            Phone.type("", text);
            Phone.press("Сохранить");
            Phone.waitFor("Шаблоны");
        }
        // After three additions the rows are Первый, Второй, Третий; editing row 1 turns Второй
        // into Иной, and deleting row 0 leaves Иной, Третий.
        Phone.select(1);
        Phone.press("Редактировать");
        Phone.waitFor("Редактировать");
        Phone.type("", "Иной");
        Phone.press("Сохранить");
        Phone.waitFor("Шаблоны");
        Phone.select(0);
        Phone.press("Удалить");
        assertArrayEquals(new String[] {"Иной", "Третий"}, Phone.rows(Phone.waitFor("Шаблоны")));
        Phone.press("Назад");
        Phone.waitFor("CMC");
        // Назад returns to the menu, and its saveAll writes the edited list to the templates
        // store.
        assertArrayEquals(new String[] {"Иной", "Третий"}, stored("templates"));

        Phone.choose("Шаблоны");
        Phone.waitFor("Шаблоны");
        Phone.select(1);
        Phone.press("Использовать");
        Phone.waitFor("Новое сообщение");
        assertEquals("Третий", Phone.field("Сообщение"));
    }

    @Test
    public void draftIsKeptAndTakenOutWhenUsed() {
        Phone.startClean();
        // The text contains a semicolon and must come back unchanged in both the list and the
        // composer.
        Phone.compose("9161234567", "Черновик; с точкой", "В черновики");
        Phone.waitFor("CMC");
        Phone.choose("Черновики");
        assertArrayEquals(new String[] {"Черновик; с точкой"}, Phone.rows(Phone.waitFor("Черновики")));
        Phone.press("Использовать");
        Phone.waitFor("Новое сообщение");
        assertEquals("9161234567", Phone.field("Номер"));
        assertEquals("Черновик; с точкой", Phone.field("Сообщение"));
        Phone.press("Отложить");
        Phone.waitFor("Отложить");
        // Checked while the postpone screen is still shown: the draft that was used must already
        // be gone from the store.
        assertEquals(0, stored("drafts").length);
    }

    @Test
    public void postponedMessageWaitsAndIsSentWhenDue() {
        Phone.startClean();
        Phone.compose("9161234567", "Позже", "Отложить");
        Phone.waitFor("Отложить");
        // OK with the minutes field still empty is expected to return to the composer without
        // scheduling anything.
        Phone.press("OK");
        Phone.waitFor("Новое сообщение");
        Phone.press("Отложить");
        Phone.waitFor("Отложить");
        Phone.type("На", "5");
        // Taken just before OK, so the stored timestamp must lie within 5 s of now + 300000 ms.
        long due = System.currentTimeMillis() + 5 * 60000L;
        Phone.press("OK");
        Phone.waitFor("CMC");
        QueuedMessage m = new QueuedMessage(stored("postponed")[0]);
        assertEquals("Позже", m.getText());
        assertTrue(Math.abs(m.getTimestamp() - due) < 5000);
        Phone.choose("Отложенные");
        assertArrayEquals(new String[] {"Позже"}, Phone.rows(Phone.waitFor("Отложенные")));

        // exit cancels the timer and saves; the store is then rewritten with the pending message
        // plus one that fell due a second ago.
        Phone.midlet.exit();
        new RecordStoreHelper("postponed").saveStrings(new String[] {
            m.toRecord(), new QueuedMessage(System.currentTimeMillis() - 1000, "9160000000", "Пора").toRecord()});
        Phone.start();
        // On restart startApp schedules both: the overdue message is sent at once, while Позже
        // stays listed.
        Phone.waitForOutput("SMS to 9160000000: Пора");
        Phone.choose("Отложенные");
        assertArrayEquals(new String[] {"Позже"}, Phone.rows(Phone.waitFor("Отложенные")));
    }

    @Test
    public void messageListsDeleteRowsAndStoreAlike() {
        Phone.startClean();
        for (String text : new String[] {"раз", "два", "три", "четыре"}) {
            // The numbers are 916 plus the text length: раз, два and три get 9163 and четыре gets
            // 9166, so row 1 opens a screen titled 9163.
            Phone.compose("916" + text.length(), text, "В черновики");
            Phone.waitFor("CMC");
        }
        Phone.choose("Черновики");
        Phone.waitFor("Черновики");
        Phone.select(1);
        Phone.press("Выбрать");
        Phone.waitFor("9163");
        Phone.press("Удалить");
        Phone.waitFor("Черновики");
        Phone.select(0);
        Phone.press("Удалить");
        // Deleting два from its own screen and then раз from row 0 leaves три, четыре.
        assertArrayEquals(new String[] {"три", "четыре"}, Phone.rows(Phone.current()));
        Phone.press("Назад");
        Phone.waitFor("CMC");
        assertEquals(2, stored("drafts").length);
        assertEquals("три", new QueuedMessage(stored("drafts")[0]).getText());

        Phone.choose("Черновики");
        Phone.waitFor("Черновики");
        Phone.select(1);
        Phone.press("Удалить все");
        Phone.waitFor("CMC");
        assertEquals(0, stored("drafts").length);
        Phone.choose("Черновики");
        // With no drafts left, choosing Черновики shows nothing; the pause gives any wrong screen
        // change time to appear before the title is checked.
        Phone.sleep(300);
        assertEquals("CMC", Phone.current().getTitle());
    }

    @Test
    public void settingsAreStoredAndReadBack() {
        Phone.startClean();
        Phone.saveSettings("", 3, " -- Вася", "42", true, true, false, true);
        // The store order is password, mode, server messages, signature, delay, close, sound,
        // vibration, which differs from the order of the form and the arguments.
        assertArrayEquals(new String[] {"", "3", "true", " -- Вася", "42", "true", "false", "true"}, stored("settings"));
        Phone.choose("Выход");
        CMC midlet = Phone.start();
        Phone.waitFor("CMC");
        assertEquals(3, midlet.mode);
        assertEquals(" -- Вася", midlet.signature);
        assertEquals(42, midlet.timeoutSeconds);
        assertTrue(midlet.waitResponse && midlet.autoClose && !midlet.soundEnabled && midlet.vibrateEnabled);
    }

    @Test
    public void translitTurnsCyrillicToLatin() {
        Phone.startClean();
        Phone.choose("Новое сообщение");
        Phone.waitFor("Новое сообщение");
        Phone.type("Сообщение", "Щи да каша, Ёж!");
        Phone.press("Транслит");
        // For example, Щ gives SCH, Ё gives E and ж gives zh.
        assertEquals("SCHi da kasha, Ezh!", Phone.field("Сообщение"));
    }

    @Test
    public void exportWritesSentMessagesToTheChosenFolder() throws Exception {
        Phone.startClean();
        // The text contains &, < and >, so the export has to escape all three.
        Phone.compose("9161234567", "Чай & <сахар>", "Отправить");
        Phone.waitForOutput("SMS to 9161234567: Чай & <сахар>");
        Phone.waitFor("CMC");
        Phone.choose("Экспорт");
        Phone.waitFor("Сохранить");
        Phone.select(0);
        Phone.press("Открыть");
        Phone.waitFor("c/");
        File target = new File(Phone.HOME, "filesystem/c/sms.wml");
        // A directory named sms.wml is put where the file will go, and the test expects the export
        // to fail with the Экспорт alert.
        target.mkdir();
        Phone.press("Выбрать");
        assertTrue(Phone.waitFor("Экспорт") instanceof Alert);

        target.delete();
        // Dismissing the alert returns to the folder list, since exportWml gives the alert no next
        // screen.
        Phone.press(Alert.DISMISS_COMMAND.getLabel());
        Phone.waitFor("c/");
        Phone.press("Выбрать");
        Phone.waitFor("CMC");
        String wml = new String(Files.readAllBytes(target.toPath()),
                StandardCharsets.UTF_8);
        assertTrue(wml, wml.contains("9161234567") && wml.contains("Чай &amp; &lt;сахар&gt;"));
    }
}
