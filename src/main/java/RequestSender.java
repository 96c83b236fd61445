/*
 * Sends one HTTP request built from a method, a script URL and a parameter string, reads any OK
 * response body to its end and drops it, then shows the calling screen again. Every IOException is
 * swallowed, so the caller comes back whether or not the request got through.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Makes the request that the score server asks for (an answer starting
 * with "uap"), then returns to the screen it came from.
 */
public final class RequestSender {

    public final void send(BaseScreen caller, String method, String script, String params) {
        HttpConnection connection = null;
        try {
            boolean post = "POST".equalsIgnoreCase(method);
            // For a GET, params are joined with "?", or with "&" if the script already has a
            // query: "a.php?x=1" with "y=2" gives "a.php?x=1&y=2". For a POST, the URL stays bare
            // and params become the body.
            String url = (post || params.length() == 0) ? script
                    : script + (script.indexOf('?') < 0 ? "?" : "&") + params;
            // The third argument asks for timeout exceptions, which the catch below then absorbs.
            connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
            connection.setRequestMethod(post ? HttpConnection.POST : HttpConnection.GET);
            if (post) {
                byte[] body = params.getBytes();
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.openOutputStream();
                out.write(body);
                out.close();
            }
            if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
                InputStream in = connection.openInputStream();
                while (in.read() != -1) {
                }
                in.close();
            }
        } catch (IOException e) {
        } finally {
            if (null != connection) {
                try {
                    connection.close();
                } catch (IOException e) {
                }
            }
        }
        caller.show();
    }
}
