/**
 * Form that asks for a player name and submits the current stage and score to a high-score
 * service. The name field is prefilled from Settings and capped at 18 characters. The left soft
 * key validates, saves and submits the name, while the right soft key skips submission. Both a
 * successful submit and skipping end in finishGame, which clears single-player data or exits a
 * multiplayer session before showing the main menu.
 */
public final class ScoreForm extends ListScreen {

    public InputField inputField = new InputField();
    private String errorMessage = "";
    public TextItem statusText = new TextItem();
    private GameEngine gameContext = null;
    public PlayerState profile = null;

    public ScoreForm(GameEngine context) {
        this.gameContext = context;
        this.profile = this.gameContext.getCurrentPlayer();
        this.setTitle("Tiết kiệm năng lượng");
        this.setSoftLabels("Lưu", "Hủy bỏ");
        this.addItem(new TextItem("Luôn luôn giữ vị trí? Tên sản phẩm："));
        this.addItem(this.inputField);
        this.inputField.setMaxLength(0x12);
        this.inputField.setModeText();
        this.inputField.setValue(Settings.getProfileName());
        this.focusItem(this.inputField);
        this.addItem(this.statusText);
        // Status and error messages are drawn in red.
        this.statusText.textColor = 0xFF0000;
    }

    public final void onLeftSoftKey() {
        String statusMsg;
        // An empty name only shows a prompt and keeps the form open; nothing is saved or sent.
        if (this.inputField.getValue().length() == 0) {
            statusMsg = "Nhập tên bạn muốn";

            this.statusText.setText(statusMsg);
            this.enterFullScreen();
            return;
        } else {
            this.statusText.setText("");
            Settings.setProfileName(this.inputField.getValue());

            HighScoreClient client = new HighScoreClient();
            boolean result = client
                    .submitScore(this.inputField.getValue(), this.gameContext.getStage(), this.profile.score);
            if (result) {
                this.finishGame();
                return;
            }

            // For error code 7, the response text goes to UrlUtil.openFromText, and the error
            // message is still shown afterwards.
            if (0x7 == client.errorCode) {
                UrlUtil.openFromText(client.responseText, this);
            }

            this.errorMessage = client.getErrorMessage();
            this.showError();
            return;
        }
    }

    public final void onRightSoftKey() {
        this.finishGame();
    }

    private void showError() {
        this.statusText.setText(" Lỗi cấp độ bảo vệ: " + this.errorMessage);
    }

    private void finishGame() {
        if (!this.gameContext.multiplayer) {
            GameData.reset();
            GameData.release();
        } else {
            this.gameContext.exit(true);
        }
        MainMenu.getMainScreen().show();
    }
}
