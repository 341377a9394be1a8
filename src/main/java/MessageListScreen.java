/*
 * Lists the text of each QueuedMessage in a caller-supplied Vector and keeps that Vector and the
 * List rows in step, removing the same index from both. Selecting a row opens a
 * MessageActionsForm; use opens a MessageComposer preloaded with the message, first removing it
 * when deleteOnUse is set. Removals change the shared Vector itself, so the caller sees them.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public 
final
class MessageListScreen extends List implements CommandListener
{
private CMC controller;
private Vector messages;
private boolean deleteOnUse;

private Command backCommand=new Command("Назад",Command.BACK,0);
private Command useCommand=new Command("Использовать",Command.OK,0);
private Command deleteCommand=new Command("Удалить",Command.OK,0);
private Command deleteAllCommand=new Command("Удалить все",Command.OK,0);
private Command selectCommand=new Command("Выбрать",Command.OK,0);

public
MessageListScreen(CMC controller,String caption,Vector messages,boolean deleteOnUse)
	{
	super(caption,Choice.IMPLICIT); 
	this.controller=controller;
	this.deleteOnUse=deleteOnUse;
	this.messages=messages;
	addCommand(backCommand);
	addCommand(useCommand);
	addCommand(deleteCommand);
	addCommand(deleteAllCommand);
	setSelectCommand(selectCommand);
	setCommandListener(this);
	try{
	// The icon is loaded again for every row; an IOException ends the loop, leaving only the rows
	// appended so far.
	for(int i=0;i<messages.size();i++)
		append(""+((QueuedMessage)messages.elementAt(i)).getText(),Image.createImage("/msg.png"));
	}
	catch(IOException e){}
	}

public
final
void commandAction(Command c, Displayable d)
	{
	if(c==backCommand) controller.showMenu();
	else
		if(c==selectCommand)
			{
			if(size()>0) controller.getDisplay().setCurrent(new MessageActionsForm(this,(QueuedMessage)messages.elementAt(getSelectedIndex())));
			}
		else
			if(c==deleteCommand)
				{
				if(size()>0) {
					// The Vector entry and the List row are removed at the same selected index,
					// keeping both aligned.
					messages.removeElementAt(getSelectedIndex());
					delete(getSelectedIndex());
					if(size()==0) controller.showMenu(); // если из списка удалили последний месседж, покидаем экранчик
					}
				}
			else
				if(c==deleteAllCommand)
					{
					// Each pass removes whichever row is selected at that moment, relying on the
					// List still reporting a selection after each delete until it is empty.
					if(size()>0) while(size()>0)
						{
						messages.removeElementAt(getSelectedIndex());
						delete(getSelectedIndex());
						}
					controller.showMenu();
					}
				else
					if(c==useCommand)
						{
						String phone=((QueuedMessage)messages.elementAt(getSelectedIndex())).getPhone();
						String text=((QueuedMessage)messages.elementAt(getSelectedIndex())).getText();
						if(deleteOnUse)
							{
							messages.removeElementAt(getSelectedIndex());
							delete(getSelectedIndex());
							}
						// The composer gets the message text and phone with autoSend off, so
						// nothing is sent until the user chooses to.
						controller.getDisplay().setCurrent(new MessageComposer(controller,phone,text,false));
						}
	}

public
final
void show()
	{
	controller.getDisplay().setCurrent(this);
	}

/**
 * Makes the list current and then runs delete on its selected row; MessageActionsForm calls this.
 */
public
final
void deleteSelected()
	{
	show();
	commandAction(deleteCommand,this);
	}
	
public
final
void useSelected()
	{
	show();
	commandAction(useCommand,this);
	}
}
