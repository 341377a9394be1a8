/*
 * Shows one queued message's timestamp and text, titled with its phone number, and offers close,
 * use and delete. Use and delete go to the owning MessageListScreen, which first makes itself
 * current and then acts on its still-selected row, so the list selection decides which message is
 * affected.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public
final
class MessageActionsForm extends Form implements CommandListener
{
private MessageListScreen owner;

private Command closeCommand=new Command("Закрыть",Command.BACK,0);
private Command deleteCommand=new Command("Удалить",Command.OK,0);
private Command useCommand=new Command("Использовать",Command.OK,0);

public
MessageActionsForm(MessageListScreen owner,QueuedMessage m)
	{
	super(m.getPhone());
	this.owner=owner;
	addCommand(closeCommand);
	addCommand(useCommand);
	addCommand(deleteCommand);
	setCommandListener(this);
	
	Calendar c=Calendar.getInstance();
	c.setTime(new Date(m.getTimestamp()));
	// Calendar months start at 0, hence the +1; twoDigits only pads values below 10, so the year
	// appears in full.
	String dateLine=twoDigits(c.get(Calendar.DATE))+"/"+twoDigits(c.get(Calendar.MONTH)+1)+"/"+twoDigits(c.get(Calendar.YEAR))+" "+twoDigits(c.get(Calendar.HOUR_OF_DAY))+":"+twoDigits(c.get(Calendar.MINUTE))+":"+twoDigits(c.get(Calendar.SECOND))+"\r\n";
	append(new StringItem("",dateLine+m.getText()));
	}

public
final
void commandAction(Command c, Displayable d)
	{
	if(c==closeCommand) { owner.show(); return;}
	if(c==deleteCommand) { owner.deleteSelected(); return;}
	if(c==useCommand) { owner.useSelected(); return;}
	}

private
static
String twoDigits(int num)
	{
	if(num<10) return "0"+num;
	return ""+num;
	}
}
