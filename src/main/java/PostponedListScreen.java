/*
 * Lists queued messages by their text and lets the user open, delete or leave them. The list works
 * on the same Vector object the caller passed, and list index i matches element i of that Vector
 * because both are filled in order and pruned at the same index. Selecting an entry opens
 * MessageViewForm for the chosen message, and removeCurrent shows the list and then runs the
 * delete command on the selected entry.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class PostponedListScreen extends List implements CommandListener {
    private CMC midlet;

    private Command backCommand = new Command("Назад", Command.BACK, 0);
    private Command selectCommand = new Command("Выбрать", Command.SCREEN, 0);
    private Command deleteCommand = new Command("Удалить", Command.SCREEN, 0);

    private Vector messages;

    public PostponedListScreen(CMC midlet, Vector messages) {
        super("Отложенные", List.IMPLICIT);

        this.midlet = midlet;
        this.messages = messages;

        addCommand(backCommand);
        addCommand(deleteCommand);
        setSelectCommand(selectCommand);
        setCommandListener(this);

        // If the icon cannot be loaded, the loop ends there and later messages get no list entry.
        try {
            for (int i = 0; i < messages.size(); i++) {
                append(
                        ((QueuedMessage) messages.elementAt(i)).getText() + "",
                        Image.createImage("/msg.png"));
            }
        } catch (IOException e) {
            // nothing
        }
    }

    @Override
    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            midlet.showMenu();
        } else if (c == selectCommand) {
            midlet.getDisplay().setCurrent(new MessageViewForm(this,
                    (QueuedMessage) messages.elementAt(getSelectedIndex())));
        } else if (c == deleteCommand) {
            messages.removeElementAt(getSelectedIndex());
            delete(getSelectedIndex());
            if (size() == 0) {
                midlet.showMenu();
            }
        }
    }

    public final void show() {
        midlet.getDisplay().setCurrent(this);
    }

    public final void removeCurrent() {
        show();
        commandAction(deleteCommand, this);
    }
}
