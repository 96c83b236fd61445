import java.util.Vector;

/**
 * List screen with a back soft key that returns to the main menu. open shows the screen and can
 * fetch scores through HighScoreClient. On success, FieldParser reads name, level and score
 * records from the response, and each parsed record is appended as a ScoreRow. On failure the
 * client's error message appears in the first text item, and error code 7 also hands the response
 * text to UrlUtil.openFromText.
 */
public final class HighScoreScreen extends ListScreen {

    private String scoresJson = "";
    private TextItem errorItem = new TextItem();
    private Vector highScores = null;
    private FieldParser scoreReader = null;
    private TextItem footerItem = new TextItem();

    public HighScoreScreen() {
        this.setItemGap(0);
        this.addItems();
    }

    private void addItems() {
        this.setSoftLabels("Quay l\u1ea1i", null);
        this.setTitle("C\u1eadp nh\u1eadt tr\u00f2 ch\u01a1i");
        this.addItem(this.errorItem);
        this.addItem(this.footerItem);
    }

    public final void open(boolean fetch) {
        this.show();
        if (fetch) {
            this.fetchScores();
        }
    }

    /**
     * Pads with spaces up to width: "42" with width 6 and right alignment becomes "    42". Longer
     * strings come back unchanged, not cut.
     */
    private static String padText(String str, int width, boolean leftAlign) {
        int padding;
        if ((padding = width - str.length()) > 0) {
            if (leftAlign) {
                for (int i = 0; i < padding; i++) {
                    str = str + ' ';
                }
            } else {
                String pad = "";
                for (int i = 0; i < padding; i++) {
                    pad = pad + ' ';
                }
                str = pad + str;
            }
        }
        return str;
    }

    /**
     * Tries ten records. A record is added as a ScoreRow, numbered from 1, only when parseFields
     * succeeds, so fewer records give fewer rows.
     */
    private void loadScores() {
        String[] fields = new String[]{"name", "level", "score"};
        StringBuffer sb = new StringBuffer();
        boolean[] alignLeft = new boolean[]{true, false, false};
        // Column widths and alignments are indexed in the same order as the field names.
        int[] widths = new int[]{12, 2, 6};
        this.scoreReader = new FieldParser(fields, this.scoresJson);
        this.scoreReader.reset();
        for (int i = 0; i < 10; i++) {
            String entry = " ";
            if (this.scoreReader.parseFields()) {
                this.highScores = this.scoreReader.values;
                if (this.highScores != null) {
                    this.addItem(new ScoreRow(i + 1, this.highScores));
                    for (int j = 0; j < this.highScores.size(); j++) {
                        entry = entry + padText((String) this.highScores.elementAt(j), widths[j], alignLeft[j]) + " ";
                    }
                }
            }
            sb.append(i + 1).append(".").append(entry).append("\n");
        }
    }

    private void fetchScores() {
        // The old error text is cleared first, so a successful fetch leaves no stale message.
        this.errorItem.setText(null);
        HighScoreClient client;
        if ((client = new HighScoreClient()).fetchScores(0)) {
            this.scoresJson = client.responseText;
            this.loadScores();
        } else {
            if (7 == client.errorCode) {
                UrlUtil.openFromText(client.responseText, this);
            }
            this.errorItem.setText(client.getErrorMessage());
        }
    }

    @Override
    public final void onLeftSoftKey() {
        MainMenu.getMainScreen().show();
    }
}
