/*
 * Shares the game from the main menu's entry at index 3 and checks both the result alert and what
 * the send writes to a temporary outbox file. The file path is put in the sms.outbox property
 * before the MIDlet starts. Each test opens the share form, fills in the number or goes back, and
 * fires the form's commands by label, just as a soft key would. It then dismisses the alert and
 * waits for the main menu, so the tests do not depend on each other's order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Main menu → "Chia sẻ trò chơi": the SMS goes to the stand-in's outbox file. */
public class ShareGameTest {

    private static File outbox;

    @BeforeClass
    public static void toMainMenu() throws Exception {
        // Deleted when the JVM exits.
        outbox = File.createTempFile("sms-outbox", ".txt");
        outbox.deleteOnExit();
        System.setProperty("sms.outbox", outbox.getPath());
        MidletHost.startAtMainMenu();
    }

    @Test
    public void sendsTheLinkToTheNumber() throws Exception {
        Alert alert = send("+84123456789");
        assertEquals("Gửi tin nhắn thành công", alert.getString());
        // The file must hold exactly one line: number, tab, message with the link, newline.
        // noNumberFails writes nothing, so running it first does not change this.
        assertEquals("+84123456789\tSkachai Stalingrad http://studio.example/stalingrad.jad\n",
                new String(Files.readAllBytes(outbox.toPath()), "UTF-8"));
        dismissToMenu(alert);
    }

    @Test
    public void noNumberFails() throws Exception {
        // A failed send is detected by an unchanged file length.
        long before = outbox.length();
        Alert alert = send("");
        assertEquals("Ko thể gửi tin nhắn", alert.getString());
        assertEquals(before, outbox.length());
        dismissToMenu(alert);
    }

    @Test
    public void backReturnsToMenu() throws Exception {
        Form form = openForm();
        fire(form, "Quay lại");
        waitForMenu();
    }

    private static Form openForm() {
        // Forces the selection to 0, so three DOWN presses always land on index 3.
        MainMenu.getMainScreen().setSelectedIndex(0);
        for (int i = 0; i < 3; i++) {
            MidletHost.press(MidletHost.DOWN);
        }
        MidletHost.press(MidletHost.FIRE);
        MidletHost.waitUntil(() -> MidletHost.shown() instanceof Form);
        return (Form) MidletHost.shown();
    }

    private static Alert send(String number) throws Exception {
        Form form = openForm();
        ((TextField) form.get(0)).setString(number);
        fire(form, "Gửi");
        MidletHost.waitUntil(() -> MidletHost.shown() instanceof Alert);
        // The alert is shown over the main menu, which is already current, so dismissing the alert
        // returns there.
        assertTrue(MainMenu.getMainScreen().isCurrent());
        return (Alert) MidletHost.shown();
    }

    /** Fires the screen's command of that label, as its soft key does. */
    private static void fire(Displayable screen, String label) throws Exception {
        // getCommands is not public on the emulator's Displayable, so it is reached by reflection
        // with setAccessible.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector) commands.invoke(screen)) {
            if (label.equals(((Command) c).getLabel())) {
                MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) c, screen);
                return;
            }
        }
        // Fails the test when the form has no command with that label.
        throw new AssertionError("no command " + label);
    }

    private static void dismissToMenu(Alert alert) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, alert);
        waitForMenu();
    }

    private static void waitForMenu() {
        // Compares the controller by identity with the main menu instance, not just by its class.
        MidletHost.waitUntil(() -> MidletHost.shown() instanceof ScreenCanvas
                && ScreenCanvas.getController((ScreenCanvas) MidletHost.shown()) == MainMenu.getMainScreen());
    }
}
