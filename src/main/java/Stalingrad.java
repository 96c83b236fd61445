import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Stalingrad extends MIDlet {

    private static Stalingrad instance = null;

    public void startApp() {
	if (null == instance) {
	    instance = this;

	    // Init mandatory attributes
	    UiManager.setMidlet(this);
	    UiManager.setTheme(new DefaultTheme());

	    loadSettings();

	    // Select initial screen
	    ListScreen mainScreen = null;
	    if (Settings.isFirstRun()) {
		mainScreen = new WelcomeScreen();
	    } else {
		mainScreen = AppController.getMainScreen();
	    }
	    new DisplayManager(Display.getDisplay(this), mainScreen);
	} else {
	    AppController.getMainScreen().show();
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
	if (null != url) {
	    AppInfo.websiteUrl = url;
	}

	//versionCode
	try {
	    AppInfo.versionCode = Integer.parseInt(LinkOpener.getLinkUrl(0));
	} catch (Exception e) {
	    e.printStackTrace();
	    AppInfo.versionCode = 1;
	}

	//supportUrl
	AppInfo.supportUrl = getAppProperty("MIDlet-Version") + ".0";

	//vendorName
	AppInfo.vendorName = "Đại chiến xe tăng 2012 (c)"
		+ " \nPhiên bản" + AppInfo.supportUrl
		+ " Các phiên bản khác bạn có thể tải từ trang web" + AppInfo.websiteUrl + " "
		+ "Trong trò chơi bạn phải tiêu diệt hết xe  tăng của địch để bảo vệ trụ sở của bạn. "
		+ "Quy khách, có ý kiến hay  yêu cầu gì, xin vui lòng liên hệ với chúng tôi theo - Email: info@sample-studio.example\n"
		+ "Trò chơi này được việt hóa và chỉnh sửa bởi, Sample Studio,";
    }
}
