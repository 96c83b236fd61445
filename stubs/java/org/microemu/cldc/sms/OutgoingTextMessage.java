// Part of the stand-in for the phone's SMS function, not a real one: the text message that Connection records.
package org.microemu.cldc.sms;

import java.util.Date;

import javax.wireless.messaging.TextMessage;

/** A text message made by Connection.newMessage, to be sent once. */
public class OutgoingTextMessage implements TextMessage {

    private String address;

    private String text;

    OutgoingTextMessage(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /** Not sent by a network: it has no timestamp. */
    public Date getTimestamp() {
        return null;
    }

    public String getPayloadText() {
        return text;
    }

    public void setPayloadText(String text) {
        this.text = text;
    }
}
