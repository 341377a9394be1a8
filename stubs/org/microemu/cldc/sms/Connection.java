/*
 * Stand-in for the phone's SMS radio (JSR-120), which MicroEmulator does not have: MicroEmulator
 * opens "sms://number" with this class, found ahead of microemu-jsr-120 on the class path. A sent
 * text message is printed on standard output as "SMS to <number>: <text>".
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
    private String number;

    public javax.microedition.io.Connection open(String name) throws IOException {
        number = name.substring(name.indexOf("://") + 3);
        return this;
    }

    public Message newMessage(String type) {
        // JSR-120 also defines BINARY_MESSAGE for newMessage, but this stub accepts only
        // TEXT_MESSAGE and throws IllegalArgumentException for any other type.
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages are sent here");
        }
        return new Text(number);
    }

    public Message newMessage(String type, String address) {
        throw new UnsupportedOperationException();
    }

    /**
     * JSR-120 defines counting segments, receiving and listeners, but this stub's
     * numberOfSegments, receive and setMessageListener all throw UnsupportedOperationException.
     */
    public int numberOfSegments(Message message) {
        throw new UnsupportedOperationException();
    }

    public Message receive() {
        throw new UnsupportedOperationException();
    }

    public void send(Message message) throws IOException {
        if (message.getAddress() == null || message.getAddress().length() == 0) {
            throw new IOException("no number");
        }
        System.out.println("SMS to " + message.getAddress() + ": " + ((TextMessage) message).getPayloadText());
    }

    public void setMessageListener(MessageListener listener) {
        throw new UnsupportedOperationException();
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        private String address;
        private String text;

        Text(String address) {
            this.address = address;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return null;
        }
    }
}
