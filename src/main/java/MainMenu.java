/*
 * Builds a single main menu in which each entry pairs a label with an action code. The right soft
 * key activates the selected ChoiceItem, and its Entry.onSelect switches on the code to start a
 * one-player game, open the two-player menu, the high scores, sharing, the about screen or the
 * exit menu. The left soft key always opens the exit menu. The menu is created once and kept in a
 * static field, so its selection survives between visits.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The main menu.
 */
public final class MainMenu extends ListScreen {

    /**
     * Holds the one instance; it is filled on the first getMainScreen call and reused after that.
     */
    private static MainMenu mainScreen = null;

    public static MainMenu getMainScreen() {
        if (null == mainScreen) {
            mainScreen = new MainMenu();
        }
        return mainScreen;
    }

    private MainMenu() {
        setTitle("Stalingrad");
        setSoftLabels("Tho\u00e1t", "Ch\u1ecdn");
        addItem(new ChoiceItem(new Entry("1 ng\u01b0\u1eddi ch\u01a1i", 0)));
        addItem(new ChoiceItem(new Entry("2 ng\u01b0\u1eddi ch\u01a1i", 1)));
        addItem(new ChoiceItem(new Entry("K\u1ef7 l\u1ee5c", 2)));
        addItem(new ChoiceItem(new Entry("Chia s\u1ebb tr\u00f2 ch\u01a1i", 3)));
        addItem(new ChoiceItem(new Entry("Gi\u1edbi thi\u1ec7u", 4)));
        addItem(new ChoiceItem(new Entry("Tho\u00e1t", 5)));
        // Index 0 is the one-player entry. Items are added in the same order as their action
        // codes, so index and code agree.
        setSelectedIndex(0);
    }

    public final void onLeftSoftKey() {
        new ExitMenu().show();
    }

    public final void onRightSoftKey() {
        ((ChoiceItem) getItem(getSelectedIndex())).activate();
    }

    /** Paints the soft key bar of the menu. */
    public final void paintBackdrop(Graphics g, int x, int y, int h) {
        BaseTheme.drawGradient(g, x, y, getWidth(), h, true, 0x16323A, 0xA31400, 0.5);
    }

    private static final class Entry implements MenuAction {

        private final String label;
        private final int action;

        Entry(String label, int action) {
            this.label = label;
            this.action = action;
        }

        public final String getLabel() {
            return label;
        }

        public final void onSelect() {
            // Codes 0 to 4 match the first five items. Code 5, and any other value, falls to
            // default and opens the exit menu, as the left soft key does.
            switch (action) {
                case 0:
                    new GameEngine(false).start();
                    break;
                case 1:
                    // Unlike case 0, the engine built with true is not started here; it shows the
                    // host/join menu first.
                    new GameEngine(true).showTwoPlayerMenu();
                    break;
                case 2:
                    new HighScoreScreen().open(true);
                    break;
                case 3:
                    new ShareGameScreen().show();
                    break;
                case 4:
                    new AboutScreen().show();
                    break;
                default:
                    new ExitMenu().show();
                    break;
            }
        }
    }
}
