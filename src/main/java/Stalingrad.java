/*
 * MIDlet entry point. The first startApp call wires up the app context, theme and configuration
 * values, then hands the display to a DisplayManager. It starts on a welcome screen for a first
 * run and on the main menu otherwise. Later startApp calls, as after a pause, only reshow the main
 * menu, because the static instance is already set.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Stalingrad extends MIDlet {

    private static Stalingrad instance = null;

    public void startApp() {
	if (null == instance) {
	    instance = this;

	    // Init mandatory attributes
	    AppContext.setMidlet(this);
	    AppContext.setTheme(new Theme());

	    loadSettings();

	    // Select initial screen
	    ListScreen mainScreen = null;
	    if (Settings.isFirstRun()) {
		mainScreen = new WelcomeScreen();
	    } else {
		mainScreen = MainMenu.getMainScreen();
	    }
	    new DisplayManager(Display.getDisplay(this), mainScreen);
	} else {
	    MainMenu.getMainScreen().show();
	}
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
	notifyDestroyed();
    }

    private void loadSettings() {
	//websiteURL
	String url = getAppProperty("SiteURL");
	if (null == url) {
	    url = LinkOpener.getLinkUrl(1);
	}
	// A property wins over the LinkOpener value, and if both are null websiteUrl keeps its
	// previous value. It must be set before aboutText, which embeds it.
	if (null != url) {
	    AppConfig.websiteUrl = url;
	}

	//versionCode
	try {
	    // A missing or non-numeric value falls back to version code 1.
	    AppConfig.versionCode = Integer.parseInt(LinkOpener.getLinkUrl(0));
	} catch (Exception e) {
	    e.printStackTrace();
	    AppConfig.versionCode = 1;
	}

	//appVersion
	AppConfig.appVersion = getAppProperty("MIDlet-Version") + ".0";

	//aboutText
	AppConfig.aboutText = "Đại chiến xe tăng 2012 (c)"
		+ " \nPhiên bản" + AppConfig.appVersion
		+ " Các phiên bản khác bạn có thể tải từ trang web" + AppConfig.websiteUrl + " "
		+ "Trong trò chơi bạn phải tiêu diệt hết xe  tăng của địch để bảo vệ trụ sở của bạn. "
		+ "Quy khách, có ý kiến hay  yêu cầu gì, xin vui lòng liên hệ với chúng tôi theo - Email: info@sample-studio.example\n"
		+ "Trò chơi này được việt hóa và chỉnh sửa bởi, Sample Studio,";
    }
}
