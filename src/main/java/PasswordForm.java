/*
 * Asks for a password before the program continues: OK passes the typed text to
 * controller.checkPassword, and cancel calls controller.exit. The field accepts up to 255
 * characters of any kind.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public
final
class PasswordForm extends Form implements CommandListener
{
private CMC controller;

private Command cancelCommand=new Command("Отмена",Command.BACK,0);
private Command okCommand=new Command("OK",Command.OK,0);

private TextField passwordField;

public
PasswordForm(CMC controller)
	{
	super("Безопасность");
	this.controller=controller;

	addCommand(cancelCommand);
	addCommand(okCommand);
	setCommandListener(this);

	passwordField=new TextField("Пароль: ","",255,TextField.ANY);
	append(passwordField);
	}

public
final
void commandAction(Command c,Displayable d)
	{
	if(c==cancelCommand) controller.exit();
	else
		if(c==okCommand) controller.checkPassword(passwordField.getString());
	}
}
