/*
 * Edits the MIDlet's settings. Each control is filled from the matching field of the CMC instance,
 * Save passes the edited values back in one applySettings call, and Cancel only calls showMenu.
 * Each of the four on/off options is a MULTIPLE ChoiceGroup with a single item, used as a checkbox
 * whose state is flag 0.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SettingsForm extends Form
        implements CommandListener {
    private CMC midlet;

    private Command cancelCommand = new Command("Отмена", Command.BACK, 0);
    private Command saveCommand = new Command("Сохранить", Command.SCREEN, 0);

    private TextField password;

    private ChoiceGroup profile;
    private ChoiceGroup showReports;

    private TextField signature;
    private TextField delay;

    private ChoiceGroup closeAfterSend;
    private ChoiceGroup sound;
    private ChoiceGroup vibration;

    public SettingsForm(CMC midlet) {
        super("Настройки");
        this.midlet = midlet;

        addCommand(cancelCommand);
        addCommand(saveCommand);
        setCommandListener(this);

        password = new TextField("Пароль: ", midlet.password, 255, TextField.ANY);

        profile = new ChoiceGroup("Профиль: ", Choice.POPUP,
                new String[] {"оператор", "sidec", "beeline", "owapbiz"}, null);
        // The profile index is the stored mode, so the order of the four labels fixes which mode
        // number each label stands for. A mode outside 0..3 makes setSelectedIndex throw
        // IndexOutOfBoundsException.
        profile.setSelectedIndex(midlet.mode, true);

        signature = new TextField("Подпись: ", midlet.signature, 255, TextField.ANY);
        // The delay is shown as text, limited to five digits by the NUMERIC field, and is handed
        // back as the raw string.
        delay = new TextField("Время сообщения (сек): ", midlet.timeoutSeconds + "", 5, TextField.NUMERIC);

        showReports = new ChoiceGroup("", Choice.MULTIPLE,
                new String[] {"показывать сообщения сервера"}, null);
        showReports.setSelectedFlags(new boolean[] {midlet.waitResponse});

        closeAfterSend = new ChoiceGroup("", Choice.MULTIPLE,
                new String[] {"закрывать после отправки"}, null);
        closeAfterSend.setSelectedFlags(new boolean[] {midlet.autoClose});

        sound = new ChoiceGroup("", Choice.MULTIPLE,
                new String[] {"звук"}, null);
        sound.setSelectedFlags(new boolean[] {midlet.soundEnabled});

        vibration = new ChoiceGroup("", Choice.MULTIPLE,
                new String[] {"вибра"}, null);
        vibration.setSelectedFlags(new boolean[] {midlet.vibrateEnabled});

        append(password);

        append(profile);
        append(signature);
        append(delay);
        append(showReports);

        append(closeAfterSend);

        append(sound);
        append(vibration);
    }

    public final void commandAction(Command c, Displayable d) {
        // The flags are read before the command is checked, so they are gathered on Cancel too.
        // Each array has one element because each group has one item.
        boolean[] _showReports = new boolean[showReports.size()];
        showReports.getSelectedFlags(_showReports);

        boolean[] _closeAfterSend = new boolean[closeAfterSend.size()];
        closeAfterSend.getSelectedFlags(_closeAfterSend);

        boolean[] _sound = new boolean[sound.size()];
        sound.getSelectedFlags(_sound);

        boolean[] _vibration = new boolean[vibration.size()];
        vibration.getSelectedFlags(_vibration);

        if (c == cancelCommand) {
            midlet.showMenu();
        } else if (c == saveCommand) {
            // The selected index is narrowed to a byte for the mode; with four items it is in
            // 0..3.
            midlet.applySettings(
                    password.getString(),
                    (byte) profile.getSelectedIndex(),
                    _showReports[0],
                    signature.getString(),
                    delay.getString(),
                    _closeAfterSend[0],
                    _sound[0],
                    _vibration[0]
            );
        }
    }
}
