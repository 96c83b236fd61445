/*
 * Screen for finding, or waiting for, a network game. A host only shows a waiting message; a
 * client searches, then lists the servers it is given and connects to the chosen one. The state
 * field decides what the right soft key does on a client: 1 connects to the selected server and 2
 * starts a new search. On a host the right key does nothing. The left soft key stops networking
 * and returns to the two-player menu.
 */
import java.util.Enumeration;
import java.util.Hashtable;

public final class ServerListScreen extends ListScreen {

    private int state = 1;

    /**
     * Every server item shares this action, so activating any item runs the same path as the right
     * soft key.
     */
    public MenuAction connectAction = new MenuAction() {
        public final String getLabel() {
            return "";
        }

        public final void onSelect() {
            onRightSoftKey();
        }
    };

    public boolean isHost = true;

    private GameEngine callback = null;

    public ServerListScreen(boolean isHost, GameEngine callback) {
        setTitle("Tr\u00f2 ch\u01a1i kh\u00e1c");
        this.callback = callback;
        this.isHost = isHost;
        if (isHost) {
            showWaiting();
        } else {
            startSearch();
        }
    }

    public final void onLeftSoftKey() {
        callback.stopNetwork();
        callback.showTwoPlayerMenu();
    }

    public final void onRightSoftKey() {
        if (!isHost) {
            switch (state) {
                case 1:
                    connectSelected();
                    break;
                case 2:
                    startSearch();
                    break;
            }
        }
    }

    public final void showServers(Hashtable servers) {
        clearItems();
        if (servers.size() > 0) {
            // The heading takes index 0, so the first server is at index 1, which setSelectedIndex
            // picks and connectSelected requires.
            addItem(new TextItem("Ch\u1ecdn m\u00e1y ch\u1ee7"));
            // Servers follow the Hashtable's key order, which is not defined.
            Enumeration servernames = servers.keys();
            while (servernames.hasMoreElements()) {
                try {
                    String servername = (String) servernames.nextElement();
                    ChoiceItem item = new ChoiceItem(connectAction);
                    item.setText(servername);
                    addItem(item);
                } catch (Exception e) {
                }
                setSelectedIndex(1);
                setSoftLabels("Quay l\u1ea1i", "Xin vui l\u00f2ng \u0111\u1ee3i th\u00eam ch\u00fat");
                state = 1;
            }
        } else {
            addItem(new TextItem("Ko t\u00ecm th\u1ea5y m\u00e1y ch\u1ee7"));
            setSoftLabels("Quay l\u1ea1i", "T\u00ecm ki\u1ebfm");
            state = 2;
        }
        enterFullScreen();
    }

    private void startSearch() {
        clearItems();
        addItem(new TextItem("T\u00ecm ki\u1ebfm m\u00e1y ch\u1ee7..."));
        setSoftLabels("H\u1ee7y b\u1ecf", null);
        callback.resumeNetwork();
    }

    private void connectSelected() {
        int index = 0;
        if ((index = getSelectedIndex()) > 0) {
            ChoiceItem item = (ChoiceItem) getItemSafe(index);
            String server = item.getText();
            // The item's text, the server name, is sent to the engine before the list is replaced
            // by a connecting note.
            callback.sendMessage(server);
            clearItems();
            addItem(new TextItem("K\u1ebft n\u1ed1i v\u1edbi m\u00e1y ch\u1ee7" + server));
            setSoftLabels("H\u1ee7y b\u1ecf", null);
        }
    }

    private void showWaiting() {
        addItem(new TextItem("Xin vui l\u00f2ng ch\u1edd..."));
        setSoftLabels("H\u1ee7y b\u1ecf", null);
        callback.resumeNetwork();
    }
}
