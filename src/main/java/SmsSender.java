/*
 * Sends one SMS text message through the Wireless Messaging API and then shows a success or
 * failure alert over the current screen. send runs run on a new thread, which keeps the blocking
 * open and send calls off the caller's thread. The alert itself is queued back onto the display
 * thread.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import javax.microedition.io.Connector;

public class SmsSender implements Runnable {
    private String phoneNumber;
    private String message;

    public SmsSender(String phoneNumber, String message) {
        this.phoneNumber = phoneNumber;
        this.message = message;
    }

    public final void send() {
        Thread t = new Thread(this);
        t.start();
    }

    public void run() {
        // Stays false if opening, building or sending throws; any such exception leads to the
        // failure alert.
        boolean sent = false;
        MessageConnection conn = null;
        try {
            String addr = "sms://" + phoneNumber;
            conn = (MessageConnection) Connector.open(addr);
            TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setPayloadText(message);
            conn.send(msg);
            sent = true;
        } catch (Exception e) {
        } finally {
            // The connection is closed whether or not sending worked; a failing close is ignored
            // and does not change the result.
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }
        }
        // Copied into a final local so the anonymous Runnable can read it.
        final boolean ok = sent;
        // after the screen change already asked for (the main menu), so that the alert returns to it
        AppContext.getDisplay().callSerially(new Runnable() {
            public void run() {
                if (ok) {
                    showSentAlert();
                } else {
                    showFailedAlert();
                }
            }
        });
    }

    public void showSentAlert() {
        Alert alert = new Alert("Gửi tin nhắn！", "Gửi tin nhắn thành công", null, AlertType.INFO);
        // After 10 seconds, or when dismissed, the alert gives way to the screen that was current
        // when it was shown.
        alert.setTimeout(10000);
        Display dis = AppContext.getDisplay();
        Displayable old = dis.getCurrent();
        dis.setCurrent(alert, old);
    }

    public void showFailedAlert() {
        Alert alert = new Alert("Ko thể gửi tin nhắn！", "Ko thể gửi tin nhắn", null, AlertType.ERROR);
        alert.setTimeout(10000);
        Display dis = AppContext.getDisplay();
        Displayable old = dis.getCurrent();
        dis.setCurrent(alert, old);
    }
}
