/*
 * Lets the user walk the device file system one directory level at a time and pick a directory.
 * populate() builds a new List from currentPath, showing file system roots when the path is empty
 * and otherwise a "../" entry followed by subdirectories. commandAction() changes currentPath on
 * open or parent, calls populate() again and makes the new list current. The chosen path goes to
 * controller.exportWml, and the back command calls controller.showMenu.
 */
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public
final
class FolderBrowser implements CommandListener
{
/**
 * Shared by all instances; it stays null if the resource cannot be loaded, and entries are then
 * appended without an image.
 */
private static Image folderIcon;
static 
	{
	try 
		{
		folderIcon=Image.createImage("/folder.png");
		}
	catch(IOException e)
		{
		}
	}

private Display display;
private CMC controller;
private List list;
private String currentPath="";
private Command exitCommand=new Command("Выход",Command.BACK,0);
private Command openCommand=new Command("Открыть",Command.OK,0);
private Command chooseCommand=new Command("Выбрать",Command.OK,0);

public
FolderBrowser(Display display,CMC controller)
	{
	this.display=display;
	this.controller=controller;
	populate();
	}

public
final
Displayable getList()
	{
	return list;
	}

private
void populate()
	{
	if(!currentPath.equals(""))
		{
		// A fresh List is created on each call, so callers must make the new one current (the
		// constructor path goes through getList).
		list=new List(currentPath,Choice.IMPLICIT);
		}
	else
		{
		list=new List("Сохранить",Choice.IMPLICIT);
		}
	list.addCommand(exitCommand);
	list.addCommand(chooseCommand);
	list.setSelectCommand(openCommand);
	list.setCommandListener(this);
	Enumeration files=null;
	// an empty path lists the file system roots
	if(currentPath.equals(""))
		try{files=FileSystemRegistry.listRoots();} catch(Exception e){}
	else
		{
		FileConnection f=null;
		try
			{
			f=(FileConnection)Connector.open("file:///"+currentPath,Connector.READ);
			// Passing true includes hidden entries; only entries ending in "/" (directories) are
			// kept by the loop below.
			files=f.list("*",true);
			// Appended only after open and list succeed.
			list.append("../",folderIcon);
			} catch(Exception e){}
		finally{try{if(f!=null) f.close();} catch(Exception e){}}
		}
	if(files!=null) while(files.hasMoreElements())
		{
		String file=""+files.nextElement();
		if(file.endsWith("/"))
			{
			// Example: "Photos/" loses its slash, its last path segment "Photos" is taken, and the
			// slash is added back, so the entry reads "Photos/".
			String name=file.substring(0,file.length()-1);
			list.append(name.substring(name.lastIndexOf('/')+1)+"/",folderIcon);
			}
		}
	}

public
final
void commandAction(Command c, Displayable d)
	{
	int sel=list.getSelectedIndex();
	if(c==exitCommand) controller.showMenu();
	else
		if(c==openCommand) {
		if(sel==-1) return;
		// Upper-cased only for this comparison; the original entry text is what gets appended to
		// currentPath.
		String file=list.getString(sel).toUpperCase();
		if(file.equals("../") ){
			// Example: "E:/Music/" without its trailing slash is "E:/Music", whose last '/' is at
			// index 2, so cut is 3 and the path becomes "E:/"; from "E:/" cut is 0 and the path
			// becomes empty, returning to the roots.
			int cut=currentPath.substring(0,currentPath.length()-1).lastIndexOf('/')+1;
			currentPath=currentPath.substring(0, cut);
			populate();
			display.setCurrent(list);
			}
		else
			if(file.endsWith("/")) {
				currentPath=currentPath+list.getString(sel);
				populate();
				display.setCurrent(list);
				}
			}
		else
			if(c==chooseCommand)
				controller.exportWml(currentPath);
	}
}
