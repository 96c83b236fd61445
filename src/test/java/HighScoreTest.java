/*
 * Starts the MIDlet once at the main menu, then drives it with MidletHost key presses against a
 * local ScoreServer created for each test. The tests cover the high-score table, the score form, a
 * server answer that asks for another request, and FieldParser. Keys are handled on another
 * thread, so after each press the tests poll with waitUntil for a screen, an item count or a
 * status text instead of checking at once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The high-score table, the score form and the update answer, against the ScoreServer stand-in. */
public class HighScoreTest {

    private ScoreServer server;

    /**
     * The MIDlet is started only once and shared by every test, so helpers must not rely on the
     * screen or selection a previous test left behind.
     */
    @BeforeClass
    public static void startMidlet() {
        MidletHost.startAtMainMenu();
    }

    @Before
    public void startServer() throws Exception {
        // The server is built on port 0, and the port it reports through getPort is the one the
        // proxy settings use.
        server = new ScoreServer(0, null);
        // The HTTP proxy properties send every request of the score client to this local server,
        // which then sees the full request URL, as the update test checks.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Shows the screen and waits until the display shows it. */
    private static void show(BaseScreen screen) {
        // Setting the display happens later, so the displayable shown before is captured and the
        // wait ends only once it has changed.
        final Displayable before = MidletHost.shown();
        screen.show();
        MidletHost.waitUntil(new MidletHost.Condition() {
            public boolean holds() {
                return MidletHost.shown() != before;
            }
        });
    }

    /** Main menu → "Kỷ lục": the screen once its fetch is done. */
    private static HighScoreScreen openTable() {
        MainMenu menu = MainMenu.getMainScreen();
        // Resets the shared menu to index 0 so that two DOWN presses land on index 2, the
        // high-score entry.
        menu.setSelectedIndex(0);
        // show waits for the displayable to change, so it is only called when the menu is not
        // already shown.
        if (!menu.isCurrent()) {
            show(menu);
        }
        MidletHost.press(MidletHost.DOWN);
        MidletHost.press(MidletHost.DOWN);
        MidletHost.press(MidletHost.FIRE);
        MidletHost.waitForScreen(HighScoreScreen.class);
        return (HighScoreScreen) AppContext.getCurrentScreen();
    }

    /** Waits for the fetch to end with the given rows (text == null) or hint text (rows == 0). */
    private static void waitForTable(final HighScoreScreen screen, final int rows, final String text) {
        MidletHost.waitUntil(new MidletHost.Condition() {
            public boolean holds() {
                String hint = hint(screen);
                // Items 0 and 1 come before the rows, so n rows give 2 + n items. The hint in item
                // 0 is checked only when text is given.
                return screen.getItemCount() == 2 + rows
                        && (text == null || hint != null && hint.startsWith(text));
            }
        });
    }

    private static String hint(ListScreen screen) {
        return ((TextItem) screen.getItem(0)).text;
    }

    /** Keys are handled on the emulator's event thread: waits for the form's answer. */
    private static void waitForStatus(final ScoreForm form, final String start) {
        MidletHost.waitUntil(new MidletHost.Condition() {
            public boolean holds() {
                return form.statusText.text != null && form.statusText.text.startsWith(start);
            }
        });
    }

    private static void assertRow(HighScoreScreen screen, int rank, String name, String level, String score) {
        // Rank 1 is item 2, matching the two leading items counted in waitForTable.
        ScoreRow row = (ScoreRow) screen.getItem(1 + rank);
        assertEquals(rank + ".", row.rank);
        assertEquals(name, row.values.elementAt(0));
        assertEquals(level, row.values.elementAt(1));
        assertEquals(score, row.values.elementAt(2));
    }

    @Test
    public void tableShowsSubmittedScoresBestFirstAndBackGoesToMenu() {
        // The lower score is submitted first, so the expected order proves the table sorts best
        // first.
        assertTrue(new HighScoreClient().submitScore("Tùng", 3, 1200));
        assertTrue(new HighScoreClient().submitScore("Ivan", 5, 3400));
        HighScoreScreen screen = openTable();
        waitForTable(screen, 2, null);
        assertRow(screen, 1, "Ivan", "5", "3400");
        assertRow(screen, 2, "Tùng", "3", "1200");
        MidletHost.press(MidletHost.LEFT_SOFT);
        MidletHost.waitForScreen(MainMenu.class);
    }

    @Test
    public void tableShowsTheErrorWhenTheServerIsDown() {
        // With the server stopped before the fetch, the table gets no rows and the hint starts
        // with the connection error.
        server.stop();
        waitForTable(openTable(), 0, "Connection refused");
    }

    @Test
    public void scoreFormAsksForANameThenSendsItOrShowsTheRefusal() {
        GameData.setScore(2500);
        GameData.setGameStage(4);
        GameData.save();
        final ScoreForm form = new ScoreForm(new GameEngine(false));
        // With an empty name, the form only asks for a name and sends nothing, which the empty
        // request list confirms.
        form.inputField.setValue("");
        show(form);
        MidletHost.press(MidletHost.LEFT_SOFT);
        waitForStatus(form, "Nhập tên bạn muốn");
        assertTrue(server.getRequests().isEmpty());

        // answerOnce makes the next request get this refusal; the form shows a protection-level
        // error and stays current.
        server.answerOnce("Sai mã bảo vệ");
        form.inputField.setValue("Tùng");
        MidletHost.press(MidletHost.LEFT_SOFT);
        waitForStatus(form, " Lỗi cấp độ bảo vệ: ");
        assertTrue(form.isCurrent());

        // The second press succeeds and returns to the menu. The name is kept as the profile name,
        // the stored row has level 4 (the start stage saved above) and score 2500, and afterwards
        // the score is 0 and the saved flag (values[4]) is 0.
        MidletHost.press(MidletHost.LEFT_SOFT);
        MidletHost.waitForScreen(MainMenu.class);
        assertEquals("Tùng", Settings.getProfileName());
        HighScoreClient client = new HighScoreClient();
        assertTrue(client.fetchScores(0));
        assertEquals("[{\"name\":\"Tùng\",\"level\":\"4\",\"score\":\"2500\"}]", client.responseText);
        assertEquals(0, GameData.getScore());
        assertEquals(0, Settings.loadValues()[4]);
    }

    @Test
    public void updateAnswerSendsTheAskedRequestAndKeepsTheScreen() {
        // The answer lines give a marker, the method, the URL and the body. The screen sends that
        // request as the second one and keeps showing itself with the update hint.
        server.answerOnce("uap\nPOST\nhttp://gamehost.example/update.php\nid=7&v=2");
        HighScoreScreen screen = openTable();
        waitForTable(screen, 0, "Dữ liệu cần cập nhật");
        List<String> requests = server.getRequests();
        assertEquals(2, requests.size());
        assertEquals("POST http://gamehost.example/update.php id=7&v=2", requests.get(1));
        assertTrue(screen.isCurrent());
    }

    @Test
    public void fieldParserReadsTheFieldsInOrderAndFailsOtherwise() {
        String[] keys = {"name", "level", "score"};
        // Each parseFields call reads the next object into values in key order. An empty string
        // and an unquoted number (score 9) are both accepted, false comes after the last object,
        // and reset starts again from the first.
        FieldParser p = new FieldParser(keys,
                "[{\"name\":\"Ivan\",\"level\":\"3\",\"score\":\"1200\"},{\"name\":\"\",\"level\":\"2\",\"score\":9}]");
        assertTrue(p.parseFields());
        assertEquals("[Ivan, 3, 1200]", p.values.toString());
        assertTrue(p.parseFields());
        assertEquals("[, 2, 9]", p.values.toString());
        assertFalse(p.parseFields());
        p.reset();
        assertTrue(p.parseFields());
        assertEquals("Ivan", p.values.elementAt(0));

        // the key must not open the text, must come in order, and the value needs its end
        assertFalse(new FieldParser(keys, "\"name\":\"A\",\"level\":\"1\",\"score\":\"2\"}").parseFields());
        assertFalse(new FieldParser(keys, "{\"score\":\"2\",\"level\":\"1\",\"name\":\"A\"}").parseFields());
        FieldParser open = new FieldParser(keys, "{\"name\":\"A\"}{\"level\":\"1\"}{\"score\":\"2\"");
        assertFalse(open.parseFields());
        // A failed parse leaves values null.
        assertNull(open.values);
    }
}
