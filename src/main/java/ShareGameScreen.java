/*
 * Shows a form for inviting someone by SMS. show puts up a form with a phone-number field, an
 * explanatory text, and back and send commands. On send, the message is a fixed prefix plus a
 * download link; the form returns to the main menu, then hands the entered number and message to
 * SmsSender.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Screen for sharing the game by SMS.
 */
public final class ShareGameScreen extends ListScreen {

    public ShareGameScreen() {
    	
    	setTitle("Chia sẻ trò chơi");
    }

    public final void show() {

        (new SmsInviteForm()).show();
    }

    final class SmsInviteForm extends Form implements CommandListener {

        private final Command backCommand;
        private final Command sendCommand;
        private final TextField phoneField;
        private final StringItem messageItem;

        public SmsInviteForm() {

            super("SMS mời người chơi");

            // Accepts up to 20 characters under the phone-number input constraint.
            this.phoneField   = new TextField("Số điện thoại:", "", 20, TextField.PHONENUMBER);
            this.messageItem  = new StringItem("", "Bạn có thể gửi một tin nhắn cho bạn bè của bạn, giúp họ trải nghiệm trò chơi tuyệt vời này");
            
            this.append(phoneField);
            this.append(messageItem);

            this.backCommand = new Command("Quay lại", Command.BACK, 1);
            this.addCommand(this.backCommand);

            this.sendCommand = new Command("Gửi", Command.OK, 2);
            this.addCommand(sendCommand);

            // The form handles its own commands.
            this.setCommandListener(this);
        }

        public final void show() {

            Display display = AppContext.getDisplay();
            display.setCurrent(this);
        }

        public final void commandAction(Command command, Displayable displayable) {

            if (this.backCommand == command) {

                MainMenu.getMainScreen().show();

            } else if (this.sendCommand == command) {

                // The link falls back in order: the ProgURL application property, then LinkOpener
                // link 2, then this fixed address.
                String link = "http://gamehost.example";

                String progUrl = AppContext.midlet.getAppProperty("ProgURL");
                if (null == progUrl) {
                    progUrl = LinkOpener.getLinkUrl(2);
                }

                if (null != progUrl) {
                    link = progUrl;
                }

                // the menu first: the sender's alert comes after it and returns to it
                MainMenu.getMainScreen().show();

                // The number is passed as typed, even when empty.
                SmsSender sender = new SmsSender(this.phoneField.getString(), "Skachai Stalingrad " + link);
                sender.send();
            }
        }
    }
}
