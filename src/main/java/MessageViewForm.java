/*
 * Read-only view of one postponed message, titled with its phone number and showing its timestamp
 * and text. Close returns to the owning PostponedListScreen through show(), and delete calls its
 * removeCurrent(), which decides which entry goes.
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
class MessageViewForm extends Form implements CommandListener
{
private PostponedListScreen owner;

private Command closeCommand=new Command("Закрыть",Command.BACK,0);
private Command deleteCommand=new Command("Удалить",Command.OK,0);

public
MessageViewForm(PostponedListScreen owner,QueuedMessage m)
	{
	super(m.getPhone());
	
	this.owner=owner;
	addCommand(closeCommand);
	addCommand(deleteCommand);
	setCommandListener(this);
	
	Calendar c=Calendar.getInstance();
	c.setTime(new Date(m.getTimestamp()));
	// twoDigits pads values below 10 with a leading zero, e.g. 7 becomes "07"; Calendar months
	// start at 0, hence the +1.
	String dateLine=twoDigits(c.get(Calendar.DATE))+"/"+twoDigits(c.get(Calendar.MONTH)+1)+"/"+twoDigits(c.get(Calendar.YEAR))+" "+twoDigits(c.get(Calendar.HOUR_OF_DAY))+":"+twoDigits(c.get(Calendar.MINUTE))+":"+twoDigits(c.get(Calendar.SECOND))+"\r\n";
	append(new StringItem("",dateLine+m.getText()));
	}

public
final
void commandAction(Command c, Displayable d)
	{
	if(c==closeCommand) owner.show();
	else
		if(c==deleteCommand) owner.removeCurrent();
	}

private
static
String twoDigits(int num)
	{
	if(num<10) return "0"+num;
	return ""+num;
	}
}
