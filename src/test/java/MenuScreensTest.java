/*
 * Walks the running MIDlet from its first start through the main menu, the About screen, the
 * two-player and exit menus, and ends by reloading the settings as a new start would. JUnit runs
 * the tests in name order and they all share one MIDlet, so each test relies on the screen the
 * previous one left. firstRunGreetsThenCountryThenMenu must come first to get past the welcome and
 * country screens, and most tests end by pressing back until the main menu shows again. Menu
 * entries are opened through choose, which counts DOWN presses from the first entry.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** First run, the main menu, About and the exit menu, run from the MIDlet's start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuScreensTest {

    @BeforeClass
    public static void startMidlet() {
        MidletHost.start();
    }

    /**
     * Takes a zero-based main-menu index. It waits for the menu, forces the selection to entry 0
     * whatever the last test left, then presses DOWN that many times and FIRE. For example,
     * choose(4) opens About and choose(5) opens the exit menu.
     */
    private static void choose(int entry) {
        MidletHost.waitForScreen(MainMenu.class);
        MainMenu.getMainScreen().setSelectedIndex(0);
        for (int i = 0; i < entry; i++) {
            MidletHost.press(MidletHost.DOWN);
        }
        MidletHost.press(MidletHost.FIRE);
    }

    /**
     * Only handles ChoiceItem and TextItem. Any other item, such as the PictureItem at index 0 of
     * About, makes the cast throw ClassCastException.
     */
    private static String text(ListScreen screen, int item) {
        UiComponent component = screen.getItem(item);
        return (component instanceof ChoiceItem) ? ((ChoiceItem) component).getText() : ((TextItem) component).text;
    }

    @Test
    public void firstRunGreetsThenCountryThenMenu() {
        // The welcome screen is expected only while Settings still reports a first run; the right
        // soft key moves on from it.
        MidletHost.waitForScreen(WelcomeScreen.class);
        assertTrue(Settings.isFirstRun());
        MidletHost.press(MidletHost.RIGHT_SOFT);
        MidletHost.waitForScreen(CountryMenu.class);
        // The country menu needs one list item per entry of CountryData.countries. The ternary
        // only guards the cast: a non-empty toString leads to getItemCount.
        assertEquals(CountryData.countries.length, AppContext.getCurrentScreen().toString().length() > 0
                ? ((ListScreen) AppContext.getCurrentScreen()).getItemCount() : 0);
        // One DOWN and then FIRE picks the second country, which Settings stores as index 1.
        MidletHost.press(MidletHost.DOWN);
        MidletHost.press(MidletHost.FIRE);
        MidletHost.waitForScreen(MainMenu.class);
        assertEquals(1, Settings.getCountry());
    }

    @Test
    public void menuAboutShowsLogoCompanyAndTheTextAroundTheSite() {
        choose(4);
        MidletHost.waitForScreen(AboutScreen.class);
        ListScreen about = (ListScreen) AppContext.getCurrentScreen();
        // The About list holds a picture, the company name, a line before the site, the site name
        // and a longer text, in that order.
        assertTrue(about.getItem(0) instanceof PictureItem);
        assertEquals(AppConfig.companyName, text(about, 1));
        assertTrue(text(about, 2).endsWith("trang web"));
        assertEquals("studio.example", text(about, 3));
        assertTrue(text(about, 4).startsWith("Trong tr\u00f2 ch\u01a1i"));
        // The right soft key asks the phone to open the site. MidletHost's proxy records the url
        // in requests instead of opening it, so the check polls that vector.
        MidletHost.press(MidletHost.RIGHT_SOFT);
        MidletHost.waitUntil(new MidletHost.Condition() {
            public boolean holds() {
                return MidletHost.requests.contains("http://studio.example");
            }
        });
        // Returning to the main menu here is what the next test's choose waits for.
        MidletHost.press(MidletHost.LEFT_SOFT);
        MidletHost.waitForScreen(MainMenu.class);
    }

    @Test
    public void menuAboutScrollsUpAfterATapBesideItsItemsAndSelectsAnAddedItem() {
        choose(4);
        MidletHost.waitForScreen(AboutScreen.class);
        final ListScreen about = (ListScreen) AppContext.getCurrentScreen();
        // The About list must be taller than the screen, or the DOWN press and the tap below would
        // not move it.
        assertTrue(about.isScrollable());
        MidletHost.press(MidletHost.DOWN);
        // A tap at x = 1, 20 pixels below the title bar, after scrolling down, is expected to
        // clear the selection to -1.
        MidletHost.getDisplay().pointerPressed(1, AppContext.getTheme().getTitleBarHeight() + 20);
        MidletHost.waitUntil(new MidletHost.Condition() {
            public boolean holds() {
                return about.getSelectedIndex() == -1;
            }
        });
        // From no selection, UP selects the first item again.
        MidletHost.press(MidletHost.UP);
        MidletHost.waitUntil(new MidletHost.Condition() {
            public boolean holds() {
                return about.getSelectedIndex() == 0;
            }
        });

        // an item added and selected before the next paint
        about.addItem(new TextItem("Example Studio"));
        // The selection points at an item the screen has not yet laid out, and leaving must still
        // work.
        about.setSelectedIndex(about.getItemCount() - 1);
        MidletHost.press(MidletHost.LEFT_SOFT);
        MidletHost.waitForScreen(MainMenu.class);
    }

    @Test
    public void menuAboutPaintsTheBackgroundAcrossAndACrLfAsOneBreak() {
        choose(4);
        MidletHost.waitForScreen(AboutScreen.class);
        ListScreen about = (ListScreen) AppContext.getCurrentScreen();
        StyleSpec spec = AppContext.getTheme().getScrollStyle();
        // Both texts are measured in the same 100 by 100 space; equal sizes show that "\r\n"
        // counts as a single line break like "\n".
        assertArrayEquals(new TextItem("Example\nStudio").getPreferredSize(spec, 100, 100),
                new TextItem("Example\r\nStudio").getPreferredSize(spec, 100, 100));

        // a partial repaint keeps the background image at the screen's width
        int width = about.getWidth();
        Image page = Image.createImage(width, about.getHeight());
        Graphics g = page.getGraphics();
        // A 60 by 60 clip makes the paint below cover only part of the screen.
        g.setClip(10, 10, 60, 60);
        AppContext.getTheme().setBackgroundImage(Image.createImage(width, 20));
        try {
            about.paintFrame(g);
            // After the partial paint, the theme's background image must still be as wide as the
            // screen, not as wide as the clip.
            assertEquals(width, AppContext.getTheme().getBackgroundImage().getWidth());
        } finally {
            // Removed in finally, so later tests paint without this image even when the assertion
            // fails.
            AppContext.getTheme().setBackgroundImage(null);
        }
        MidletHost.press(MidletHost.LEFT_SOFT);
        MidletHost.waitForScreen(MainMenu.class);
    }

    @Test
    public void menuEntriesOpenTheirScreens() {
        // Entry 1 opens the two-player menu, and its left soft key goes back.
        choose(1);
        MidletHost.waitForScreen(TwoPlayerMenu.class);
        MidletHost.press(MidletHost.LEFT_SOFT);
        choose(5);
        MidletHost.waitForScreen(ExitMenu.class);
        MidletHost.press(MidletHost.RIGHT_SOFT);
        MidletHost.waitForScreen(MainMenu.class);
        // The left soft key on the main menu opens the exit menu too, and the right soft key there
        // returns.
        MidletHost.press(MidletHost.LEFT_SOFT);
        MidletHost.waitForScreen(ExitMenu.class);
        MidletHost.press(MidletHost.RIGHT_SOFT);
        choose(0);
        // GameScreen is checked as the shown Displayable directly, because waitForScreen only
        // matches ScreenCanvas controllers.
        MidletHost.waitUntil(new MidletHost.Condition() {
            public boolean holds() {
                return MidletHost.shown() instanceof GameScreen;
            }
        });
        // Waits 300 ms in the game before the left soft key leaves it.
        MidletHost.sleep(300);
        MidletHost.press(MidletHost.LEFT_SOFT);
        MidletHost.waitForScreen(MainMenu.class);
    }

    @Test
    public void menuExitAsksOffersTheLinksAndEnds() {
        choose(5);
        MidletHost.waitForScreen(ExitMenu.class);
        ListScreen exit = (ListScreen) AppContext.getCurrentScreen();
        // Of the six items, indexes 1 and 2 are the two answers and 4 and 5 the links; items 0 and
        // 3 are not checked.
        assertEquals("C\u00f3", text(exit, 1));
        assertEquals("Ko", text(exit, 2));
        assertEquals("Web", text(exit, 4));
        assertEquals("Games", text(exit, 5));
        assertEquals(6, exit.getItemCount());
        // Choosing the last link asks for the games url; the MIDlet also ends, which sets
        // MidletHost.destroyed.
        exit.setSelectedIndex(5);
        MidletHost.press(MidletHost.FIRE);
        MidletHost.waitUntil(new MidletHost.Condition() {
            public boolean holds() {
                return MidletHost.requests.contains("http://studio.example/games");
            }
        });
        assertTrue(MidletHost.destroyed);
        // Reset, so the next check shows that the left soft key ends the MIDlet on its own.
        MidletHost.destroyed = false;
        exit.onLeftSoftKey(); // "Có", the MIDlet having ended by the link
        assertTrue(MidletHost.destroyed);
    }

    @Test
    public void secondStartCountsTheLaunch() throws Exception {
        // Settings here is the copy loaded at the first start, which counted no launch.
        assertEquals(0, Settings.getLaunchCount());
        // the settings as a new start of the MIDlet loads them, from the same record store
        ClassLoader again = new URLClassLoader(new URL[] {new File("target/classes").toURI().toURL()},
                getClass().getClassLoader()) {
            protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.indexOf('.') < 0 && findLoadedClass(name) == null && getResource(name + ".class") != null) {
                    return findClass(name);
                }
                return super.loadClass(name, resolve);
            }
        };
        Class settings = again.loadClass("Settings");
        // The fresh copy reads the saved record: no longer a first run, with one launch counted.
        assertFalse(((Boolean) settings.getMethod("isFirstRun").invoke(null)).booleanValue());
        assertEquals(1, ((Integer) settings.getMethod("getLaunchCount").invoke(null)).intValue());
    }
}
