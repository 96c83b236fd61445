/*
 * Builds the about list: a logo picture, the company name, then the about text, with any web
 * address in that text shown as a separate bold item. The left soft key goes back to the main
 * screen and the right one asks the platform to open the configured website.
 */
import java.io.IOException;

public final class AboutScreen extends ListScreen {
    public AboutScreen() {
        setTitle("Gi\u1edbi thi\u1ec7u");
        setSoftLabels("Quay l\u1ea1i", "Web");
        try {
            // If the logo cannot be loaded, the IOException is dropped and the list starts with
            // the company name.
            PictureItem logo = new PictureItem();
            logo.setResource("/images/logo.png");
            addItem(logo);
        } catch (IOException e) {
        }
        addItem(new TextItem(AppConfig.companyName));
        int index = -1;
        // Only an address found after the start of the text is split out; text that begins with
        // "http:/" is added whole.
        if ((index = AppConfig.aboutText.indexOf("http:/")) > 0) {
            String firstpart = AppConfig.aboutText.substring(0, index);
            String website = "";

            char c = 0;
            int strindex = index + 7;
            c = AppConfig.aboutText.charAt(strindex);
            while (c != ' ' && c != '\n') {
                website = website + c;
                c = AppConfig.aboutText.charAt(++strindex);
            }
            // Keeps only the host, so "a.org/x" becomes "a.org".
            if ((index = website.indexOf("/")) > 0) {
                website = website.substring(0, index);
            }
            // Starts past the ending space or newline, giving "now" in the example.
            String lastpart = AppConfig.aboutText.substring(strindex + 1);
            TextItem text1 = new TextItem(firstpart);
            TextItem text2 = new TextItem(website);
            TextItem text3 = new TextItem(lastpart);
            text1.setFont(BaseTheme.smallFont);
            text2.setFont(BaseTheme.boldSmallFont);
            text3.setFont(BaseTheme.smallFont);
            addItem(text1);
            addItem(text2);
            addItem(text3);
        } else {
            addItem(new TextItem(AppConfig.aboutText));
        }
    }

    public final void onLeftSoftKey() {
        MainMenu.getMainScreen().show();
    }

    public final void onRightSoftKey() {
        // Any failure of the platform request is ignored and the screen stays as it is.
        try {
            AppContext.midlet.platformRequest(AppConfig.websiteUrl);
        } catch (Exception e) {
        }
    }

}
