/**
 * The two-player menu: create a game or join one.
 */
public final class TwoPlayerMenu extends ListScreen {

    /**
     * The engine is final so the two anonymous actions can use it. The first item (index 0,
     * selected) calls startHost and the second calls startClient.
     */
    public TwoPlayerMenu(final GameEngine engine) {
        setTitle("2 ng\u01b0\u1eddi ch\u01a1i");
        setSoftLabels("Quay l\u1ea1i", "Ch\u1ecdn");
        addItem(new ChoiceItem(new MenuAction() {
            public final String getLabel() {
                return "T\u1ea1o tr\u00f2 ch\u01a1i";
            }

            public final void onSelect() {
                engine.startHost();
            }
        }));
        addItem(new ChoiceItem(new MenuAction() {
            public final String getLabel() {
                return "Tham gia tr\u00f2 ch\u01a1i";
            }

            public final void onSelect() {
                engine.startClient();
            }
        }));
        setSelectedIndex(0);
    }

    public final void start() {
        show();
    }

    /**
     * Goes back to the shared main menu instance, which keeps its last selection.
     */
    public final void onLeftSoftKey() {
        MainMenu.getMainScreen().show();
    }

    /**
     * Runs the onSelect of whichever item is selected.
     */
    public final void onRightSoftKey() {
        ((ChoiceItem) getItem(getSelectedIndex())).activate();
    }
}
