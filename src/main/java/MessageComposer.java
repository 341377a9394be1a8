/*
 * A form for editing and sending one SMS, with a phone field, a popup of recent numbers from
 * controller.history and a message field. Send starts run() on a new thread, which records the
 * number in history, passes the message to controller.addOutgoing, delivers it by the method
 * selected in controller.mode and reports through markSent or markError. Draft and postpone
 * instead hand the message to the controller or to a PostponeForm, whose answer comes back through
 * postponeFor(). Transliteration rewrites the message text in place and keeps the form open.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public 
final
class MessageComposer
	extends Form 
		implements CommandListener, Runnable, ItemStateListener
{
private CMC controller;

private Command draftCommand=new Command("В черновики",Command.BACK,0);
private Command sendCommand=new Command("Отправить",Command.OK,0);
private Command postponeCommand=new Command("Отложить",Command.OK,0);
private Command translitCommand=new Command("Транслит",Command.OK,0);

private TextField phoneField,messageField;
private QueuedMessage outgoingMessage;
private ChoiceGroup history;

// Latin replacements for the Cyrillic letters а..я and А..Я
public static final String[] latinLower={"a","b","v","g","d","e","zh","z","i","j","k","l","m","n","o","p","r","s","t","u","f","h","c","ch","sh","sch","\"","y","'","e","ju","ja"};
/**
 * Same order as latinLower, so both tables are indexed by the same offset.
 */
public static final String[] latinUpper={"A","B","V","G","D","E","ZH","Z","I","J","K","L","M","N","O","P","R","S","T","U","F","H","C","CH","SH","SCH","\"","Y","'","E","JU","JA"};

/**
 * Builds the result by concatenation one char at a time; characters outside the Cyrillic ranges
 * are copied unchanged, e.g. "Щи 2": Щ is 1065, and 1065-1040 gives latinUpper[25] "SCH", и is
 * 1080, giving latinLower[8] "i", so the result is "SCHi 2".
 */
private static
String 
	transliterate(String origString)
		{ 
		char[] cch=origString.toCharArray();
		String s="";
		for (int i=0;i<cch.length;i++){
			// А..Я are U+0410..U+042F (1040..1071) and index latinUpper; а..я (1072..1103) index
			// latinLower. Ё and ё (1025, 1105) lie outside these ranges and are mapped separately.
			if( cch[i]>=1040 && cch[i]<=1071){s=s+latinUpper[cch[i]-1040]; continue;}
			if( cch[i]>=1072 && cch[i]<=1103 ){s=s+latinLower[cch[i]-1072] ; continue;}
			if(cch[i]==1025) {s=s+"E";continue;}
			if(cch[i]==1105) {s=s+"e";continue;}
			s=s+cch[i];
			}
		return s;
		}

public
MessageComposer(CMC controller,String phone,String message,boolean autoSend)
	{
	super("Новое сообщение");
	this.controller=controller;
	addCommand(draftCommand);
	addCommand(sendCommand);
	addCommand(postponeCommand);
	addCommand(translitCommand);
	setCommandListener(this);
	setItemStateListener(this);
	
	history=new ChoiceGroup("История:",Choice.POPUP);
	for(int i=0;i<controller.history.size();i++) history.append(""+controller.history.elementAt(i),null);
	
	// Holds at most 15 characters; the label already ends in "+" and itemStateChanged strips a
	// typed leading "+", so the stored number has no plus sign.
	phoneField=new TextField("Номер телефона: +",phone,15,TextField.PHONENUMBER);
	append(phoneField);
	append(history);
	messageField=new TextField("Сообщение:",message,70,TextField.ANY);
	append(messageField);
	// With autoSend the send path runs from the constructor, so showMenu is called and the sending
	// thread started before this form is ever displayed.
	if(autoSend) commandAction(sendCommand,this);
	}

public
final
void commandAction(Command c,Displayable d)
	{
	if(c==translitCommand) 
		{
		messageField.setString(transliterate(messageField.getString()));
		return;
		}
	// Every command except transliterate leaves this form, and the message is captured from the
	// fields at this moment.
	controller.showMenu();
	outgoingMessage=new QueuedMessage(phoneField.getString(),messageField.getString());
	if(c==sendCommand) (new Thread(this)).start();
	else
		if(c==draftCommand) controller.addDraft(outgoingMessage);
		else
			if(c==postponeCommand) controller.getDisplay().setCurrent(new PostponeForm(this));
	}

public
final
void itemStateChanged(Item i)
	{
	if(i==phoneField) {
		if(phoneField.getString().startsWith("+")) phoneField.setString(phoneField.getString().substring(1));
		}
	else
		if(i==history) phoneField.setString(history.getString(history.getSelectedIndex()));
	}

public
final
void run()
	{
	// The number is added to the front of history only if it is non-empty and not already in the
	// popup; the list is then trimmed to 10 by dropping the element at index 10.
	boolean inHistory=false;
	for(int i=0;i<history.size();i++) if(history.getString(i).equals(phoneField.getString())){inHistory=true;break;}
	if(inHistory==false && !phoneField.getString().equals("")) controller.history.insertElementAt(phoneField.getString(),0);
	if(controller.history.size()>10) controller.history.removeElementAt(10);
	
	controller.addOutgoing(outgoingMessage);
	try{
	String result;
	// Mode 0 sends through the Wireless Messaging API; modes 1 to 3 use sender classes whose
	// send() returns the status text; each path appends controller.signature to the text.
	switch(controller.mode)
		{
		case 0:
			MessageConnection msgCon=(MessageConnection)Connector.open("sms://"+outgoingMessage.getPhone());
			try{
			TextMessage msg=(TextMessage)msgCon.newMessage(MessageConnection.TEXT_MESSAGE);
			msg.setPayloadText(outgoingMessage.getText()+controller.signature);
			msgCon.send(msg);
			}
			finally{msgCon.close();}
			result="Отправлено";
			break;
		case 1:
			SidecSmsSender sidecSender=new SidecSmsSender(outgoingMessage.getPhone(),outgoingMessage.getText()+controller.signature);
			result=sidecSender.send();
			break;
		case 2:
			NokiaSmsSender nokiaSender=new NokiaSmsSender(outgoingMessage.getPhone(),outgoingMessage.getText()+controller.signature);
			result=nokiaSender.send();
			break;
		case 3:
			OwapSmsSender owapSender=new OwapSmsSender(outgoingMessage.getPhone(),outgoingMessage.getText()+controller.signature);
			result=owapSender.send();
			break;
		default:
			result="Не может быть!!!";
		}
	controller.markSent(outgoingMessage,result);
	}
	catch(IOException e)
		{
		controller.markError(outgoingMessage,""+e.getMessage());
		}
	catch(SecurityException e)
		{
		controller.markError(outgoingMessage,"Security exception");
		}
	catch(Exception e)
		{
		controller.markError(outgoingMessage,""+e.getMessage());
		}
	}

public
final
void addMessageTo(Vector v)
	{
	// Reads the current field contents rather than outgoingMessage, so edits made after the last
	// command are included.
	v.addElement(new QueuedMessage(phoneField.getString(),messageField.getString()));
	}

public
final
void postponeFor(String m)
	{
	// Empty or "0" returns to this form; the delay field allows at most 8 numeric characters, so
	// parseInt always gets an int-sized value.
	if(m.equals("") || m.equals("0")) controller.getDisplay().setCurrent(this);
	else
		controller.scheduleMessage(phoneField.getString(),messageField.getString(),Integer.parseInt(m));
	}
}
