/*
 * Asks for a delay in minutes and always reports back to the owning MessageComposer through
 * postponeFor. Cancel sends "", which the composer treats like 0 by reopening itself, while OK
 * sends the typed digits.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public
final
class PostponeForm extends Form implements CommandListener
{
private MessageComposer owner;

private Command cancelCommand=new Command("Отмена",Command.BACK,0);
private Command okCommand=new Command("OK",Command.OK,0);

private TextField delayField;

public
PostponeForm(MessageComposer owner)
	{
	super("Отложить");
	this.owner=owner;
	
	addCommand(cancelCommand);
	addCommand(okCommand);
	setCommandListener(this);
	
	// NUMERIC with at most 8 characters, so the parsed value always fits in an int.
	delayField=new TextField("На (мин): ","",8,TextField.NUMERIC);
	append(delayField);
	}

public
final
void commandAction(Command c,Displayable d)
	{
	if(c==cancelCommand) owner.postponeFor("");
	else
		if(c==okCommand) owner.postponeFor(delayField.getString());
	}
}
