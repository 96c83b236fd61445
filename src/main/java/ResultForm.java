/*
 * Builds the end-of-round result list. Each enemy tier gets a row of count × value = subtotal,
 * followed by a bonus line and the total. Scores come from the controller's array: the per-tier
 * points first, with the bonus at index 4. The left soft key ends the game in state 3 and
 * otherwise starts the next round.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResultForm extends ListScreen {

    private GameEngine controller = null;
    private int[] scores = null;

    public ResultForm(GameEngine controller) {
        this.controller = controller;
        scores = controller.getCurrentArray();
        
        setSoftLabels("Tiếp tục", null);
        setTitle("Kết quả");

        TextItem resultLabel = new TextItem("Một kết quả");
        resultLabel.setFont(BaseTheme.boldSmallFont);
        resultLabel.setAlignment(Graphics.HCENTER);
        addItem(resultLabel);

        Image[] frames = GameImages.getEnemyTankFrames();
        int totalScore = 0;
        
        for (int i = 0; i < frames.length; i++) {
            BorderedItem borderedItem = new BorderedItem("", this);
            borderedItem.setImage(frames[i]);
            // The count comes from integer division: 900 points at 300 each shows "3 x 300 = 900".
            // Row i pairs frames[i] with unitValues[i].
            borderedItem.setText(new StringBuffer().append(scores[i] / Enemy.unitValues[i])
                    .append(" x ").append(Enemy.unitValues[i])
                    .append(" = ").append(scores[i]).toString());
            borderedItem.setFont(BaseTheme.boldSmallFont);
            addItem(borderedItem);
            totalScore += scores[i];
        }

        // The bonus is shown on its own line and added to the tier subtotals in the total.
        int bonus = scores[4];
        TextItem bonusLabel = new TextItem(
                new StringBuffer()
                .append("Tiền thưởng =")
                .append(bonus)
                .toString());
        String totalStr = new StringBuffer()
                .append("Tổng cộng =")
                .append(totalScore + bonus)
                .toString();
        TextItem totalLabel = new TextItem(totalStr);
        bonusLabel.setFont(BaseTheme.boldSmallFont);
        totalLabel.setFont(BaseTheme.boldSmallFont);
        addItem(bonusLabel);
        addItem(totalLabel);
    }

    public final void onLeftSoftKey() {
        if (controller.state == 3) {
            controller.endGame();
            return;
        }
        controller.start();
    }
}
