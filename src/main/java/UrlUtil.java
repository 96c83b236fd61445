/**
 * Turns reply text that starts with "uap" into a request. The second, third and fourth lines give
 * the method, the script root and the parameters (the rest of the text), which are passed to
 * RequestSender. Any missing newline aborts silently. It can also append version query parameters
 * to a URL.
 */
public final class UrlUtil {

    public static boolean isUapResponse(String text) {
        return text.startsWith("uap");
    }

    public static void openFromText(String text, BaseScreen caller) {
        if (!isUapResponse(text)) {
            return;
        }

        // "uap\nPOST\n/s\na=1" yields method "POST", root "/s" and params "a=1".
        int firstNewline = text.indexOf('\n');
        if (-1 == firstNewline) {
            return;
        }

        String afterNewline;
        String method;
        int secondNewline = (afterNewline = text.substring(firstNewline + 1)).indexOf('\n');
        if (-1 == secondNewline) {
            return;
        }
        method = afterNewline.substring(0, secondNewline);

        String afterSecond;
        int thirdNewline;
        if (-1 == (thirdNewline = (afterSecond = afterNewline.substring(secondNewline + 1)).indexOf('\n'))) {
            return;
        }

        String scriptRoot = afterSecond.substring(0, thirdNewline);
        String params = afterSecond.substring(thirdNewline + 1);
        new RequestSender().send(caller, method, scriptRoot, params);
    }

    public static String appendVersionParams(String url) {
        StringBuffer sb;
        (sb = new StringBuffer(url)).append("&v=");
        sb.append(AppConfig.appVersion);
        sb.append("&p=");
        sb.append(AppConfig.versionCode);
        return sb.toString();
    }
}
