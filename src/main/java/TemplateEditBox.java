/*
 * Text box for writing or changing a template of up to 255 characters. Save passes the index flag
 * given at construction and the text to TemplateListScreen.saveTemplate, where 0 appends and 1
 * replaces the selected entry; cancel just shows the list again.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public
final
class TemplateEditBox extends TextBox implements CommandListener
{
private TemplateListScreen owner;

private Command cancelCommand=new Command("Отмена",Command.BACK,0);
private Command saveCommand=new Command("Сохранить",Command.OK,0);

private int index;

public
TemplateEditBox(TemplateListScreen owner,int index,String caption,String value)
	{
	super(caption,value,255,TextField.ANY);
	this.owner=owner; this.index=index;
	addCommand(cancelCommand);
	addCommand(saveCommand);
	setCommandListener(this);
	}

public
final
void commandAction(Command c,Displayable d)
	{
	if(c==cancelCommand) owner.show(); 
	else
		if(c==saveCommand) owner.saveTemplate(index,getString());
	}
}
