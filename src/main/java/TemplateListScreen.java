/*
 * Shows the templates from a caller-supplied Vector and keeps the Vector and the List rows at
 * matching indices. New and edit open a TemplateEditBox whose save comes back through
 * saveTemplate; delete removes the selected row from both; selecting a row opens a MessageComposer
 * with that text and an empty phone number.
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
class TemplateListScreen extends List implements CommandListener
{
private CMC controller;
private Command backCommand=new Command("Назад",Command.BACK,0);
private Command newCommand=new Command("Новый",Command.OK,0);
private Command editCommand=new Command("Редактировать",Command.OK,0);
private Command deleteCommand=new Command("Удалить",Command.OK,0);
private Command useCommand=new Command("Использовать",Command.OK,0);
private Vector templates;
private Image patternIcon;

public
TemplateListScreen(CMC controller,Vector templates)
	{
	super("Шаблоны",Choice.IMPLICIT);
	this.controller=controller;
	this.templates=templates;
	addCommand(backCommand);
	addCommand(newCommand);
	addCommand(editCommand);
	addCommand(deleteCommand);
	setSelectCommand(useCommand);
	setCommandListener(this);
	try
		{
		// Stays null if the resource cannot be loaded; rows are then added without an icon.
		patternIcon=Image.createImage("/patternmsg.png");
		}
	catch(IOException e)
		{
		}
	for(int i=0;i<templates.size();i++) append(""+templates.elementAt(i),patternIcon);
	}

public
final
void commandAction(Command c,Displayable d)
	{
	if(c==backCommand) controller.showMenu();
	else
		if(c==newCommand) controller.getDisplay().setCurrent(new TemplateEditBox(this,0,"Новый",""));
		else
			if(c==editCommand)
				{
				// Flag 1 makes saveTemplate replace the row selected when saving, so that
				// selection decides which template changes.
				if(size()>0) controller.getDisplay().setCurrent(new TemplateEditBox(this,1,"Редактировать",""+templates.elementAt(getSelectedIndex())));
				}
			else
				if(c==deleteCommand)
					{
					if(size()>0)
						{
						templates.removeElementAt(getSelectedIndex());
						delete(getSelectedIndex());
						}
					}
				else
					if(c==useCommand)
						{
						if(size()>0) controller.getDisplay().setCurrent(new MessageComposer(controller,"",getString(getSelectedIndex()),false));
						}
	}

public
final
void show()
	{
	controller.getDisplay().setCurrent(this);
	}

// index 0 adds a new template, index 1 replaces the selected one
public
final
void saveTemplate(int index, String text)
	{
	// Shows the list first; an index other than 0 or 1 only shows the list and changes nothing.
	controller.getDisplay().setCurrent(this);
	if(index==0) {
		append(text,patternIcon);
		templates.addElement(text);
		}
	else
		if(index==1) {
			// Vector and List are updated at the same selected index so the two stay aligned.
			templates.setElementAt(text,getSelectedIndex());
			set(getSelectedIndex(),text,patternIcon);
			}
	}
}
