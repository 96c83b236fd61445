/*
 * Talks to a score server over HTTP GET. fetchScores reads a score listing into responseText, and
 * submitScore sends a name, level, score and check hash and expects the reply Ok. Both go through
 * httpGet, which resets and then sets errorCode and errorMessage, so callers check those fields or
 * getErrorMessage after each call.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HighScoreClient {

	/**
	 * 0 means success. httpGet sets 1 to 5 by exception kind and 7 when UrlUtil flags the reply;
	 * submitScore adds 6.
	 */
	public int errorCode = 0;
	private String errorMessage = "";
	public String responseText = "";

	public HighScoreClient() {
		
		this.errorCode = 0;
		this.errorMessage = "";
	}

	private String httpGet(String urlString) {

	        HttpConnection connection = null;
	        DataInputStream dataInputStream = null;
	        String responseText = "";

	        errorCode = 0;
	        errorMessage = "";

	        try {

	            // The third argument asks the connection to throw on timeouts.
	            connection = (HttpConnection) Connector.open(urlString, Connector.READ_WRITE, true);
	            connection.setRequestMethod("GET");

	            int responseCode = connection.getResponseCode();
	            // Any status other than 200 becomes an IOException, so it is reported as code 2.
	            if (responseCode != 200) {
	                throw new IOException("HTTP responce code: " + responseCode);
	            }

	            dataInputStream = connection.openDataInputStream();
	            InputStreamReader streamReader = new InputStreamReader(dataInputStream, "UTF-8");

	            int c;

	            // Decodes the body as UTF-8 one character at a time until the end of the stream.
	            while ((c = streamReader.read()) != -1) {
	                responseText += (char) c;
	            }
                
                // A flagged reply still returns its text, but errorCode 7 makes both public calls
                // report failure.
                if(UrlUtil.isUapResponse(responseText)) {
                    errorCode = 7;
                    errorMessage = "Dữ liệu cần cập nhật";
                }
	        } catch (ConnectionNotFoundException e) {
	            this.errorCode = 1;
	            this.errorMessage = e.getMessage();
	        } catch (IOException e) {
	            this.errorCode = 2;
	            this.errorMessage = e.getMessage();
	        } catch (NullPointerException e) {
	            this.errorCode = 3;
	            this.errorMessage = e.getMessage();
	        } catch (SecurityException e) {
	            this.errorCode = 4;
	            this.errorMessage = e.getMessage();
	        } catch (ClassCastException e) {
	            this.errorCode = 5;
	            this.errorMessage = e.getMessage();
	        } finally {
	        	
	            // The stream and the connection are closed on every path, and errors from closing
	            // are ignored.
	            if (dataInputStream != null) {
	                try {
	                    dataInputStream.close();
	                } catch (IOException ignored) {
	                }
	            }

	            if (connection != null) {
	                try {
	                    connection.close();
	                } catch (IOException ignored) {
	                }
	            }
	        }

	        // On failure this is whatever text was read before the error.
	        return responseText;
	}

	public final boolean fetchScores(int from) {

		String urlString = "http://gamehost.example/tanks.php?from="+from; 
        urlString = UrlUtil.appendVersionParams(urlString);
        
		this.responseText = this.httpGet(urlString);

		if(errorCode == 0){
            return true;
		} else {
            return false;
		}
	}

	private static String urlEncode(String s) {
		StringBuffer sb = new StringBuffer();

		try {
			byte[] buf = s.getBytes("UTF-8");
			// Every UTF-8 byte is percent-escaped, letters included. For the byte 0xC3,
			// toHexString gives ffffffc3 and the last two digits c3 are kept.
			for (int i = 0; i < buf.length; i++) {
				sb.append("%");
				String val = Integer.toHexString(buf[i]);
				sb.append(val.substring(val.length() - 2));
			}
		} catch (UnsupportedEncodingException ignored) {
		}

		return sb.toString();
	}

	public final boolean submitScore(String name, int level, int score) {

		StringBuffer urlString = new StringBuffer("http://gamehost.example/tanks.php?"); 
					 urlString.append("name=");
					 urlString.append(urlEncode(name));
					 urlString.append("&level=");
					 urlString.append(level);
					 urlString.append("&score=");
					 urlString.append(score);
					 urlString.append("&k=");
					 // The check value hashes the level and score digits joined with a fixed
					 // suffix: level 3 and score 1200 hash "31200" followed by the suffix.
					 urlString.append(Hashing.hash(""+level+score+"<SCORE_SALT>"));
		String responseText = "";	
        urlString = new StringBuffer(UrlUtil.appendVersionParams(urlString.toString()));
        
		responseText = this.httpGet(urlString.toString());
		this.responseText = responseText;
        // Success needs the body to equal Ok, ignoring case. On any other reply the message is
        // replaced with a generic one.
        if (responseText.equalsIgnoreCase("Ok")) {
            return true;
        } else {
            if (this.errorCode == 0) {
                this.errorCode = 6; // the server answered, but not "Ok"
            }
            this.errorMessage = "Ko thể truy cập vào máy chủ";
            return false;
        }
	}

	public final String getErrorMessage() {
		// Returns an empty string after a successful call, hiding any stale message.
		if (this.errorCode > 0) {
            return this.errorMessage;
        }
		return "";
	}
}
