import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuScreensTest {

    @BeforeClass
    public static void startMidlet() {
        MidletHost.start();
    }

    @Test
    public void firstRunGreetsThenCountryThenMenu() {
        MidletHost.waitForScreen(WelcomeScreen.class);
        assertTrue(Settings.isFirstRun());
        MidletHost.press(MidletHost.RIGHT_SOFT);
        MidletHost.waitForScreen(CountryMenu.class);
        MidletHost.press(MidletHost.DOWN);
        MidletHost.press(MidletHost.FIRE);
        MidletHost.waitForScreen(AppController.class);
        assertEquals(1, Settings.getLevel());
    }
}
