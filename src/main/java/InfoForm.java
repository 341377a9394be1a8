/*
 * Shows a read-only block of text under a caption, with a single close command that returns to the
 * owning MessageListScreen through its show().
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public
final
class InfoForm extends Form implements CommandListener
{
private MessageListScreen owner;
private Command closeCommand=new Command("Закрыть",Command.BACK,0);

public
InfoForm(MessageListScreen owner,String caption,String text)
	{
	super(caption);
	this.owner=owner;
	addCommand(closeCommand);
	setCommandListener(this);
	append(new StringItem("",text));
	}

public
final
void commandAction(Command c, Displayable d)
	{
	if(c==closeCommand) owner.show();
	}
}
