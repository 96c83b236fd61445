// Stand-in for the phone's SMS function, not a real one: it sends nothing, it writes each message to a file.
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

import org.microemu.cldc.ClosedConnection;

/**
 * The sms:// connection that MicroEmulator's Connector finds by name
 * (org.microemu.cldc.PROTOCOL.Connection, opened through ClosedConnection).
 * It comes before microemu-jsr-120's empty one on the class path.
 * send appends "number TAB text" to the file named by the system property
 * sms.outbox (default sms-outbox.txt in the working directory).
 */
public class Connection implements MessageConnection, ClosedConnection {

    private static final String SCHEME = "sms://";

    private String address;

    private boolean closed = false;

    public javax.microedition.io.Connection open(String name) throws IOException {
        if (!name.startsWith(SCHEME)) {
            throw new IllegalArgumentException("not an sms:// address: " + name);
        }
        this.address = name;
        return this;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String address) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("this stand-in makes text messages only: " + type);
        }
        return new OutgoingTextMessage(address);
    }

    public void send(Message message) throws IOException {
        if (closed) {
            throw new IOException("connection closed");
        }
        if (!(message instanceof OutgoingTextMessage)) {
            throw new IllegalArgumentException("not a message of this connection");
        }
        String number = numberOf(message.getAddress());
        String text = ((OutgoingTextMessage) message).getPayloadText();
        if (null == text) {
            text = "";
        }
        String line = number + "\t" + text.replace("\n", "\\n") + "\n";
        String outbox = System.getProperty("sms.outbox", "sms-outbox.txt");
        synchronized (Connection.class) {
            Writer out = new OutputStreamWriter(new FileOutputStream(outbox, true), "UTF-8");
            try {
                out.write(line);
            } finally {
                out.close();
            }
        }
    }

    /** The recipient's number: "+" and digits after sms://, before any :port. */
    private static String numberOf(String address) throws IOException {
        if (null == address || !address.startsWith(SCHEME)) {
            throw new IOException("no sms:// address: " + address);
        }
        String number = address.substring(SCHEME.length());
        int port = number.indexOf(':');
        if (port >= 0) {
            number = number.substring(0, port);
        }
        int start = number.startsWith("+") ? 1 : 0;
        if (number.length() == start) {
            throw new IOException("no number to send to: " + address);
        }
        for (int i = start; i < number.length(); i++) {
            if (!Character.isDigit(number.charAt(i))) {
                throw new IOException("not a phone number: " + address);
            }
        }
        return number;
    }

    public int numberOfSegments(Message message) {
        throw new IllegalStateException("numberOfSegments is not part of this stand-in");
    }

    public Message receive() throws IOException {
        throw new IOException("this stand-in only sends");
    }

    public void setMessageListener(MessageListener listener) throws IOException {
        throw new IOException("this stand-in only sends");
    }

    public void close() throws IOException {
        closed = true;
    }
}
