public final class UrlUtil {

    public static boolean isUapUrl(String url) {
        return url.startsWith("uap");
    }

    public static void openFromText(String text, BaseScreen caller) {
        if (!isUapUrl(text)) {
            return;
        }

        String data = text;
        int firstNewline = text.indexOf('\n');
        if (-1 == firstNewline) {
            return;
        }

        String afterNewline;
        String method;
        int secondNewline = (afterNewline = data.substring(firstNewline + 1)).indexOf('\n');
        if (-1 == secondNewline) {
            return;
        }
        method = afterNewline.substring(0, secondNewline);

        String afterThird;
        int thirdNewline;
        if (-1 == (thirdNewline = (afterThird = afterNewline.substring(secondNewline + 1)).indexOf('\n'))) {
            return;
        }

        String scriptRoot = afterThird.substring(0, thirdNewline);
        String params = afterThird.substring(thirdNewline + 1);
        new RequestSender().send(caller, method, scriptRoot, params);
    }

    public static String appendVersionParams(String url) {
        StringBuffer sb;
        (sb = new StringBuffer(url)).append("&v=");
        sb.append(AppConfig.supportUrl);
        sb.append("&p=");
        sb.append(AppConfig.versionCode);
        return sb.toString();
    }
}
