/*
 * Stand-in for the operator's SMS billing: it always refuses, so purchases stay unpaid.
 * MicroEmulator's Connector opens "sms://..." with org.microemu.cldc.<scheme>.Connection.
 * Only test code in this package may set paid; nothing in the program reaches it.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

    /** Set only by tests: messages go out. */
    static boolean paid;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        return this;
    }

    public Message newMessage(String type) {
        return new TextMessage() {
            public void setPayloadText(String data) {
            }
        };
    }

    public void send(Message message) throws IOException {
        if (!paid) {
            throw new IOException("SMS billing stand-in: message refused, not paid");
        }
    }

    public void close() {
    }
}
